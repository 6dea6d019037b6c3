/*
 * Each model's holder class is mapped to a view type number the first time getItemViewType meets
 * it, and RecyclerView later passes that number back to onCreateViewHolder, which builds the
 * holder by reflection. updateItems replaces the whole list, and both it and setMode rebuild the
 * full-span set, so calling them in either order gives a set that fits both. Every holder that is
 * created is kept until destroy, which recycles each one and empties the lists.
 */
package com.coloros.cloud.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter over ItemModels: each model names its ItemHolder class (getDataClass), one
 * view type per holder class, and a holder is made for each view created. In mode 0 the first
 * item (the publish screen's caption) takes a whole row of a grid; other modes give every item one
 * span.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ViewHolderWrapper> {
    private static final String TAG = "ImageGridAdapter";

    private final Context context;
    /**
     * A class's index here is its view type, and entries are only ever appended, so a type number
     * stays tied to one class for the adapter's lifetime.
     */
    private final List<Class> holderClasses = new ArrayList<>();
    private final List<ItemHolder> holders = new ArrayList<>();
    final List<ItemModel> itemList = new ArrayList<>();
    /**
     * This holds position 0 only in mode 0 with at least one item; otherwise it is empty.
     */
    Set<Integer> fullSpanPositions;
    /**
     * The value is -1 until setMode is called, so no position takes a full row before then.
     */
    private int mode = -1;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateFullSpanPositions();
    }

    public List<ItemModel> getItems() {
        return itemList;
    }

    public void updateItems(List<? extends ItemModel> items, boolean notify) {
        itemList.clear();
        if (items != null) {
            itemList.addAll(items);
        }
        updateFullSpanPositions();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private void updateFullSpanPositions() {
        fullSpanPositions = new HashSet<>();
        // For example, mode 0 with three items gives {0}, while mode 0 with no items, or mode 2
        // with three, gives an empty set.
        if (mode == 0 && !itemList.isEmpty()) {
            fullSpanPositions.add(0);
        }
    }

    /** The holders let go of their views' listeners and the items go. */
    public void destroy() {
        for (ItemHolder holder : holders) {
            holder.onRecycle();
        }
        holders.clear();
        itemList.clear();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid has spans, so other layout managers keep their own sizing.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridSpanLookup(this, manager));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Class holderClass = itemList.get(position).getDataClass();
        // For example, models naming A, B, A in that order get types 0, 1, 0, because indexOf
        // finds the first entry for A.
        int type = holderClasses.indexOf(holderClass);
        if (type < 0) {
            holderClasses.add(holderClass);
            type = holderClasses.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public ViewHolderWrapper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemHolder holder;
        try {
            // newInstance needs an accessible no-argument constructor, and any failure to build
            // the holder ends in the catch.
            holder = (ItemHolder) holderClasses.get(viewType).newInstance();
        } catch (Exception e) {
            LogUtil2.error(TAG, "create holder failed: " + e);
            // The item still gets an empty placeholder view, but with a null holder, and it is not
            // added to holders.
            return new ViewHolderWrapper<>(new View(context), null);
        }
        View view = holder.attachView(context, parent);
        holders.add(holder);
        return new ViewHolderWrapper<>(view, holder);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderWrapper holder, int position) {
        holder.bindHolder(itemList.get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolderWrapper holder) {
        holder.recycleHolder();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
