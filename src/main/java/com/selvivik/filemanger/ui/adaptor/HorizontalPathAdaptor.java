/*
 * Shows a file path as a horizontal breadcrumb, with one RecyclerView item per segment of the
 * array given at construction. Binding colours the last segment white and the others blue, and
 * hides the text and separator for empty segments. Clicking an item joins segments 0 through the
 * clicked position, each with a trailing slash. The result is posted as a StringHolder on the
 * EventBus singleton for subscribers to act on.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.holder.StringHolder;

public class HorizontalPathAdaptor extends RecyclerView.Adapter {
    /**
     * Read by both binding and onClick. The array is kept as passed, so the path shown and the
     * path posted come from the same segments.
     */
    private String[] pathSegments;

    public class HorizontalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.txtView)
        TextView pathView;
        @BindView(R.id.slah_id)
        ImageView slashBreadCrumbImageView;

        public HorizontalHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rebuild the path up to and including the clicked segment
            String path = "";
            // getAdapterPosition returns -1 once the holder is detached from the adapter. In that
            // case the loop does not run and an empty path is posted.
            for (int i = 0; i <= getAdapterPosition(); i++) {
                // Every segment gets a trailing "/", so {"", "storage", "emulated"} with getAdapterPosition() at 1
                // posts "/storage/".
                path += pathSegments[i] + "/";
            }

            EventBus.getInstance().post(new StringHolder(path));
        }
    }



    public HorizontalPathAdaptor(String[] pathSegments) {
        this.pathSegments = pathSegments;
    }

    @Override
    public int getItemCount() {
        return pathSegments.length;
    }

    public HorizontalHolder inflateHolder(ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_item_view, parent, false);
        return new HorizontalHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HorizontalHolder) holder, position);
    }

    public void bindHolder(HorizontalHolder holder, int position) {
        // An empty segment, such as the empty first element in the example above, shows no text
        // and hides its separator.
        if (pathSegments[position].length() > 0) {
            if (position == pathSegments.length - 1) {
                holder.pathView.setTextColor(Color.WHITE);
            } else {
                holder.pathView.setTextColor(Color.parseColor("#157EFB"));
            }
            // Position 1 gets three leading spaces and every other position four, while trailing
            // padding is five spaces for all.
            if (position == 1) {
                holder.pathView.setText("   " + pathSegments[position] + "     ");

            } else {
                holder.pathView.setText("    " + pathSegments[position] + "     ");

            }
            holder.slashBreadCrumbImageView.setVisibility(View.VISIBLE);
        } else {
            holder.pathView.setText("");
            holder.slashBreadCrumbImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

}
