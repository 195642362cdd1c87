/*
 * Binds a list of CategoryItem to category_row views, taking each row's label from the item and
 * its icon from a fixed array by position. The list is held by reference and is public, so changes
 * to it show only after the adapter is notified.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.model.CategoryItem;
import com.selvivik.filemanger.ui.adaptor.viewholder.CategoryFileViewHolder;

import java.util.ArrayList;

/**
 * Category rows, each with a name and an icon chosen by position.
 */
public class MiscCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<CategoryItem> categories;
    /**
     * Position 0 gets ic_file_zip and position 1 gets ic_file_system.
     */
    int[] iconResources = {R.drawable.ic_file_zip, R.drawable.ic_file_system};
    public Context context;

    public MiscCategoryAdapter(ArrayList<CategoryItem> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryFileViewHolder) {
            CategoryFileViewHolder categoryFileViewHolder = (CategoryFileViewHolder) holder;
            categoryFileViewHolder.categoryNameTextView.setText(this.categories.get(position).name);
            // The icon is picked by position from a two-entry array, so categories must hold at
            // most two items; a third position would index past its end.
            categoryFileViewHolder.categoryIcon.setImageResource(this.iconResources[position]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type. attachToRoot is false because the RecyclerView adds the row
        // itself.
        return new CategoryFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false));
    }
}
