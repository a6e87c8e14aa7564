/*
 * Turns each data item into an indicator through createIndicator, and uses the indicator's class
 * as the view type, numbered in the order getItemViewType first meets each class.
 * onCreateViewHolder looks up an indicator of the requested class to build and initialise the
 * cell. onBindViewHolder refreshes that cell with UI parameters cached once per class and with the
 * last scroll state the scroll listener saw. RecyclerView asks getItemViewType for a position
 * before it creates a holder of that type, and onCreateViewHolder depends on that order.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter driven by indicators: each data item gets its indicator, which creates, initialises
 * and refreshes the item's cell. A tap on a cell is reported with its indicator.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder<?>> {

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View clickableView, GBRecyclerViewIndicator<?, ?, ?> clickedIndicator, int position);
    }

    protected final Context mContext;
    protected final String mSectionId;
    // List order is adapter order, so a position indexes this list directly.
    private final List<GBRecyclerViewIndicator> mIndicators = new ArrayList<>();
    // A view type number is its class's index here. Entries are only ever added, so a number keeps
    // its class even after addListData clears the items.
    private final List<Class<?>> mViewTypes = new ArrayList<>();
    // Filled on first use per class and never cleared, so getUIParameters runs once per class for
    // the adapter's life.
    private final Map<Class<?>, Object> mParameters = new HashMap<>();
    private OnClickRecyclerAdapterViewListener mListener;
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    public GBBaseRecyclerAdapter(Context context, String sectionId) {
        mContext = context;
        mSectionId = sectionId;
    }

    /** The indicator of one data item. */
    protected abstract GBRecyclerViewIndicator<?, ?, ?> createIndicator(T data);

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mListener = listener;
    }

    // With clear false the new items are appended: 3 items plus a list of 2 gives 5. With clear
    // true they replace the old ones, so an empty list empties the adapter.
    public void addListData(List<T> list, boolean clear) {
        if (clear) mIndicators.clear();
        for (T data : list) mIndicators.add(createIndicator(data));
        notifyDataSetChanged();
    }

    // An out-of-range position throws, as ArrayList.get does.
    public GBRecyclerViewIndicator<?, ?, ?> getIndicator(int position) {
        return mIndicators.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Stored here so that every later refreshCell receives the latest state.
                mScrollState = newState;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIndicators.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For items whose classes are A, B, A, the types come out as 0, 1, 0.
        Class<?> type = mIndicators.get(position).getClass();
        if (!mViewTypes.contains(type)) mViewTypes.add(type);
        return mViewTypes.indexOf(type);
    }

    private Object parameters(GBRecyclerViewIndicator indicator) {
        if (!mParameters.containsKey(indicator.getClass())) {
            mParameters.put(indicator.getClass(), indicator.getUIParameters(mSectionId));
        }
        return mParameters.get(indicator.getClass());
    }

    @Override
    public GBRecyclerViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first indicator in list order with the matching class builds and initialises the
        // cell for every position of that type.
        for (GBRecyclerViewIndicator indicator : mIndicators) {
            if (indicator.getClass() == mViewTypes.get(viewType)) {
                GBRecyclerViewHolder holder = new GBRecyclerViewHolder(indicator.getViewCell(mContext, parent));
                indicator.initCell(holder, parameters(indicator));
                return holder;
            }
        }
        // Reached when no current indicator has that type's class, for example after a clearing
        // addListData removed them all.
        throw new IllegalStateException("No indicator for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(GBRecyclerViewHolder<?> holder, int position) {
        GBRecyclerViewIndicator indicator = mIndicators.get(position);
        indicator.refreshCell(holder, this, parameters(indicator), position, mScrollState);
        // The listener is read when the tap happens, and the position is read from the holder at
        // that moment, so it follows moves made since the bind.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) mListener.onItemClick(v, indicator, holder.getAdapterPosition());
        });
    }
}
