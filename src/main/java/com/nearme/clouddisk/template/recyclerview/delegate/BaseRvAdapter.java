package com.nearme.clouddisk.template.recyclerview.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter for every block list: each item names its block layout class, the adapter makes one
 * layout per view holder and hands the listener to it; the layout binds the item.
 */
public class BaseRvAdapter<T extends BaseBlockItem> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Marker of the callbacks a block layout may call on its listener. */
    public interface OnCallBackListener {
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewGroup parent, View view, int position, long id);
    }

    private Context mContext;
    private Object mListener;
    private final List<T> mItems = new ArrayList<>();
    /** View type = index of the block layout class in this list. */
    private final List<Class> mLayoutClasses = new ArrayList<>();

    public BaseRvAdapter(Context context) {
        mContext = context;
    }

    public void setListener(Object listener) {
        mListener = listener;
    }

    public List<T> getItems() {
        return mItems;
    }

    /**
     * Replaces the items (null clears them) and redraws the list.
     */
    public void swapData(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void destroy() {
        mItems.clear();
        mListener = null;
        mContext = null;
    }

    @Override
    public int getItemViewType(int position) {
        Class clazz = mItems.get(position).getBlockLayoutClazz();
        int type = mLayoutClasses.indexOf(clazz);
        if (type < 0) {
            mLayoutClasses.add(clazz);
            type = mLayoutClasses.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseBlockLayout layout;
        try {
            layout = (BaseBlockLayout) mLayoutClasses.get(viewType).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create block layout " + mLayoutClasses.get(viewType), e);
        }
        Context context = mContext != null ? mContext : parent.getContext();
        View view = layout.createView(context, parent);
        layout.setListener(mListener);
        return new BaseViewHolder(view, layout);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.updateView(mItems.get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getLayout() != null) {
            holder.getLayout().onViewRecycled();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * In a grid, items that say isSpanFull take the whole row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < mItems.size() && mItems.get(position).isSpanFull() ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
