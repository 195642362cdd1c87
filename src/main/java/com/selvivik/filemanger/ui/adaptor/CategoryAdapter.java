/*
 * Binds a list of CategoryItem objects to category_row rows. Each row shows the item's name and an
 * icon picked from a fixed table by the row's position, not by anything in the item.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.model.CategoryItem;
import com.selvivik.filemanger.ui.adaptor.viewholder.CategoryFileViewHolder;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<CategoryItem> categories;
    public Context context;
    /**
     * Indexed by adapter position, so the list may hold at most eight categories, in matching
     * order. The last two positions share one icon.
     */
    int[] categoryIcons = {R.drawable.image, R.drawable.music, R.drawable.video, R.drawable.doc, R.drawable.apk, R.drawable.folder, R.drawable.ic_file_system, R.drawable.ic_file_system};

    public CategoryAdapter(ArrayList<CategoryItem> paths, Context context) {
        categories = paths;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        if (holder2 instanceof CategoryFileViewHolder) {
            CategoryFileViewHolder holder = (CategoryFileViewHolder) holder2;
            holder.categoryNameTextView.setText(categories.get(position).name);
            // For example, position 4 always gets the apk drawable, whatever the fifth item's name
            // is.
            holder.categoryIcon.setImageResource(categoryIcons[position]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
        vh = new CategoryFileViewHolder(v);
        return vh;
    }
}
