/*
 * Shows one grid cell per MediaItem bucket, loading the item's file as a cropped thumbnail above
 * its name. Cells are inflated from gallery_bucket_thumbnail, bound by ButterKnife in MyViewHolder
 * and filled by position. The bucket list is the caller's, so the cell count follows its size.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.io.File;
import java.util.List;

public class GalleryBucketAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MediaItem> buckets;

    public GalleryBucketAdapter(Context mContext, List<MediaItem> buckets) {
        this.context = mContext;
        this.buckets = buckets;
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    /**
     * viewType is not used, so every cell shares one layout.
     */
    public MyViewHolder inflateBucketRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_bucket_thumbnail, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateBucketRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateBucketRow((MyViewHolder) holder, position);
    }

    public void populateBucketRow(MyViewHolder holder, int position) {
        MediaItem bucketEntry = buckets.get(position);
        // A half-size thumbnail loads first and the placeholder shows until the image arrives;
        // DiskCacheStrategy.ALL stores both the original and the resized result.
        Glide.with(context)
                .load(new File(bucketEntry.getPath()))
                .thumbnail(0.5f)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
        holder.galleryTextView.setText(bucketEntry.getName());

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.gallery_name_tv)
        public TextView galleryTextView;
        @BindView(R.id.thumbnail)
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
