/*
 * Installs a vertical LinearLayoutManager at construction, so an adapter given through
 * setGBAdapter lays out its cells top to bottom with no further setup.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list that shows a GBBaseRecyclerAdapter. */
public class GBRecyclerView extends RecyclerView {

    public GBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setGBAdapter(GBBaseRecyclerAdapter<?> adapter) {
        setAdapter(adapter);
    }
}
