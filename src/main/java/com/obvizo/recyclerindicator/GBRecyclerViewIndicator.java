package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One list item: it creates its cell, initialises a new cell with its UI parameters and refreshes
 * it from its data. Items of one indicator class share cells and parameters.
 */
public abstract class GBRecyclerViewIndicator<V extends View, D, P> {

    private final D mData;

    public GBRecyclerViewIndicator(D data) {
        mData = data;
    }

    public D getObjectData() {
        return mData;
    }

    public abstract V getViewCell(Context context, ViewGroup parent);

    public abstract void initCell(GBRecyclerViewHolder<V> holder, P parameters);

    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter<?> adapter, P parameters, int position, int listViewScrollState);

    public abstract P getUIParameters(String sectionId);
}
