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
import java.util.ArrayList;

/**
 * Lists media items as either video rows or image rows. A tick is shown on items found in
 * selectedItems.
 */
public class GalleryViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int videoViewType = 0;
    int imageViewType = 1;
    public com.a.a.d.d.a.h thumbnailLoader;
    private boolean isVideo;
    private Context context;
    public ArrayList<MediaItem> items;
    public ArrayList<MediaItem> selectedItems;

    /**
     * Both lists are kept by reference. Selection changes made elsewhere show only after the
     * affected rows are rebound.
     */
    public GalleryViewAdapter(Context context, ArrayList<MediaItem> videoItemArrayList, ArrayList<MediaItem> selectedItems, boolean isVideo) {
        this.context = context;
        this.items = videoItemArrayList;
        this.isVideo = isVideo;
        this.selectedItems = selectedItems;

        com.a.a.d.b.a.c pool = g_2.a(this.context).a();
        s test = new s(3000000);
        // One loader per adapter, reused for every video row.
        thumbnailLoader = new com.a.a.d.d.a.h(test, pool, com.a.a.d.a_2.PREFER_ARGB_8888);
    }

    public class ImageLayout extends RecyclerView.ViewHolder {
        @BindView
        public ImageView thumbnail;
        @BindView
        public ImageView markImage;
        @BindView
        public TextView imageNameTextView;

        public ImageLayout(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        @BindView
        public ImageView thumbnail;
        @BindView
        public TextView VideoNameTextView;
        @BindView
        public ImageView markImage;

        public VideoHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageLayout) {
            ImageLayout imageHolder = (ImageLayout) holder;
            MediaItem mediaItem = items.get(position);
            g_2.b(context).a(new File(mediaItem.getPath())).a(0.5f).a(R.drawable.image_thump).a(com.a.a.d.b.b_2.ALL).a(imageHolder.thumbnail);
            // Visibility is set in both branches because holders are recycled, and a tick left
            // from an earlier item would otherwise stay. Membership relies on MediaItem's equals.
            if (selectedItems.contains(items.get(position))) {
                imageHolder.markImage.setVisibility(View.VISIBLE);
            } else {
                imageHolder.markImage.setVisibility(View.GONE);
            }
            imageHolder.imageNameTextView.setText(mediaItem.getName());
        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            MediaItem mediaItem = items.get(position);

            g_2.b(context).a(Uri.fromFile(new File(mediaItem.getPath()))).j().a(R.drawable.file_icon_video).c(thumbnailLoader).a(videoHolder.thumbnail);
            videoHolder.VideoNameTextView.setText(mediaItem.getName());
            // Same rule as for image rows: both states are set on every bind.
            if (selectedItems.contains(items.get(position))) {
                videoHolder.markImage.setVisibility(View.VISIBLE);
            } else {
                videoHolder.markImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the flag alone, so one adapter shows only video rows or only image
        // rows.
        return isVideo ? videoViewType : imageViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than videoViewType gets the image layout.
        if (viewType == videoViewType) {

            final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_video__row, parent, false);
            holder = new VideoHolder(rootView);
        } else {
            final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
            holder = new ImageLayout(rootView);
        }
        return holder;
    }
}
