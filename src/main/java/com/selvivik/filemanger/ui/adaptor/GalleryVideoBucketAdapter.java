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

import com.a.a.d.d.a.s;
import com.a.a.g_2;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.file.model.MediaItem;

import java.io.File;
import java.util.List;

/**
 * Shows one row per video bucket, with a thumbnail built from the bucket item's path and the
 * bucket name.
 */
public class GalleryVideoBucketAdapter extends RecyclerView.Adapter {
    private List<MediaItem> buckets;
    private Context context;
    public com.a.a.d.d.a.h thumbnailLoader;

    /**
     * The caller's list is kept itself, not a copy. Later changes to it must be followed by a
     * notify call on this adapter.
     */
    public GalleryVideoBucketAdapter(Context context, List<MediaItem> videoBuckets) {
        this.context = context;
        this.buckets = videoBuckets;

        com.a.a.d.b.a.c pool = g_2.a(this.context).a();
        s test = new s(6000000);
        // Built once here and shared by every row bound in bindViewHolder.
        thumbnailLoader = new com.a.a.d.d.a.h(test, pool, com.a.a.d.a_2.PREFER_ARGB_8888);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView
        public ImageView thumbnail;
        @BindView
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
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        bindViewHolder((MyViewHolder) holder, position);
    }

    public void bindViewHolder(MyViewHolder holder, int position) {
        MediaItem mediaItem = buckets.get(position);
        g_2.b(context)
                .a(Uri.fromFile(new File(mediaItem.getPath())))
                .j()
                .a(R.drawable.video_placeholder)
                .c(thumbnailLoader)
                .a(holder.thumbnail);

        holder.galleryTextView.setText(mediaItem.getBucketName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
