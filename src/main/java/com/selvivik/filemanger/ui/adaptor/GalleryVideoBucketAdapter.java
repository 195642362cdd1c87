/*
 * Shows one row per video bucket in a RecyclerView. Each row loads a frame from the bucket
 * MediaItem's file path into an ImageView through Glide and shows the bucket name. The constructor
 * builds one video frame decoder from Glide's bitmap pool, and every bind reuses it.
 * onCreateViewHolder and onBindViewHolder only delegate to inflateHolder and bindViewHolder.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.io.File;
import java.util.List;

public class GalleryVideoBucketAdapter extends RecyclerView.Adapter {
    private List<MediaItem> buckets;
    private Context context;
    /**
     * Shared by all rows: it is built once in the constructor and passed to each Glide request in
     * bindViewHolder.
     */
    public FileDescriptorBitmapDecoder thumbnailLoader;

    public GalleryVideoBucketAdapter(Context context, List<MediaItem> videoBuckets) {
        this.context = context;
        this.buckets = videoBuckets;

        BitmapPool pool = Glide.get(this.context).getBitmapPool();
        // The argument is the frame time in microseconds, so thumbnails are taken about six
        // seconds into each video.
        VideoBitmapDecoder videoDecoder = new VideoBitmapDecoder(6000000);
        thumbnailLoader = new FileDescriptorBitmapDecoder(videoDecoder, pool, DecodeFormat.PREFER_ARGB_8888);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumbnail)
        public ImageView thumbnail;
        @BindView(R.id.gallery_name_tv)
        public TextView galleryTextView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    public MyViewHolder inflateHolder(ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_bucket_thumbnail, parent, false);
        return new MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only MyViewHolder instances.
        bindViewHolder((MyViewHolder) holder, position);
    }

    public void bindViewHolder(MyViewHolder holder, int position) {
        MediaItem mediaItem = buckets.get(position);
        // Glide replaces any earlier request on the same ImageView, so a recycled holder shows the
        // placeholder and then its new bucket's frame.
        Glide.with(context)
                .load(Uri.fromFile(new File(mediaItem.getPath())))
                .asBitmap()
                .placeholder(R.drawable.video_placeholder)
                .videoDecoder(thumbnailLoader)
                .into(holder.thumbnail);

        holder.galleryTextView.setText(mediaItem.getBucketName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
