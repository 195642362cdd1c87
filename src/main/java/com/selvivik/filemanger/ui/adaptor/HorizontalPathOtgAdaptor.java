/*
 * Renders a path as horizontal breadcrumb items in the same way as HorizontalPathAdaptor, one item
 * per array segment. The last segment is white, earlier ones are blue, and empty ones are blank
 * with no separator. Each item registers a click listener, but onClick has no body, so tapping a
 * segment posts nothing and changes nothing.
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

public class HorizontalPathOtgAdaptor extends RecyclerView.Adapter {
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
        }
    }


    public HorizontalPathOtgAdaptor(String[] pathSegments) {
        this.pathSegments = pathSegments;
    }

    @Override
    public int getItemCount() {
        // The item count equals the segment count, empty segments included.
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
        // Empty segments show blank text and no separator, while non-empty ones get the colour and
        // padding below.
        if (pathSegments[position].length() > 0) {
            // Only the final segment is white. For example, with three segments position 2 is
            // white and positions 0 and 1 use #157EFB.
            if (position == pathSegments.length - 1) {
                holder.pathView.setTextColor(Color.WHITE);
            } else {
                holder.pathView.setTextColor(Color.parseColor("#157EFB"));
            }
            // Position 1 gets one fewer leading space than the other positions.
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
