/*
 * Lists image or video MediaItems in a RecyclerView and marks the ones found in a shared selection
 * list with a tick. The isVideo flag is fixed at construction and makes getItemViewType return the
 * same type for every row. As a result, onCreateViewHolder inflates either video rows or image
 * thumbnails throughout, and onBindViewHolder dispatches on the holder class. Images load straight
 * from their file path with Glide, while videos get a frame through a decoder built once in the
 * constructor. The tick state is read only during binding, so callers that change items or
 * selectedItems must notify the adapter themselves.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.scan.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class GalleryViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. onCreateViewHolder treats any value other than videoViewType as an image
     * row.
     */
    int videoViewType = 0;
    int imageViewType = 1;
    public FileDescriptorBitmapDecoder thumbnailLoader;
    private boolean isVideo;
    private Context context;
    public ArrayList<MediaItem> items;
    /**
     * The list the caller passes is kept as is, so selections the caller makes later show on the
     * next bind.
     */
    public ArrayList<MediaItem> selectedItems;

    public GalleryViewAdapter(Context context, ArrayList<MediaItem> videoItemArrayList, ArrayList<MediaItem> selectedItems, boolean isVideo) {
        this.context = context;
        this.items = videoItemArrayList;
        this.isVideo = isVideo;
        this.selectedItems = selectedItems;

        BitmapPool pool = Glide.get(this.context).getBitmapPool();
        // Frame time in microseconds: video thumbnails come from about three seconds in, half the
        // offset that GalleryVideoBucketAdapter uses.
        VideoBitmapDecoder videoDecoder = new VideoBitmapDecoder(3000000);
        thumbnailLoader = new FileDescriptorBitmapDecoder(videoDecoder, pool, DecodeFormat.PREFER_ARGB_8888);
    }

    public class ImageLayout extends RecyclerView.ViewHolder {
        @BindView(R.id.thumbnail)
        public ImageView thumbnail;
        @BindView(R.id.tick_image)
        public ImageView markImage;
        @BindView(R.id.song_name_text_view)
        public TextView imageNameTextView;

        public ImageLayout(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumbnail)
        public ImageView thumbnail;
        @BindView(R.id.song_name_text_view)
        public TextView VideoNameTextView;
        @BindView(R.id.tick_image)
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
            // thumbnail(0.5f) first shows a half-resolution load while the full image decodes, and
            // DiskCacheStrategy.ALL caches both the source and the resized result.
            Glide.with(context).load(new File(mediaItem.getPath())).thumbnail(0.5f).placeholder(R.drawable.image_thump).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageHolder.thumbnail);
            // contains compares with equals and scans the whole list, so each bind takes time
            // proportional to the size of the selection.
            if (selectedItems.contains(items.get(position))) {
                imageHolder.markImage.setVisibility(View.VISIBLE);
            } else {
                imageHolder.markImage.setVisibility(View.GONE);
            }
            imageHolder.imageNameTextView.setText(mediaItem.getName());
        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            MediaItem mediaItem = items.get(position);

            Glide.with(context).load(Uri.fromFile(new File(mediaItem.getPath()))).asBitmap().placeholder(R.drawable.file_icon_video).videoDecoder(thumbnailLoader).into(videoHolder.thumbnail);
            videoHolder.VideoNameTextView.setText(mediaItem.getName());
            if (selectedItems.contains(items.get(position))) {
                videoHolder.markImage.setVisibility(View.VISIBLE);
            } else {
                videoHolder.markImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored. For example, with isVideo true every row reports 0 and gets a
        // VideoHolder.
        return isVideo ? videoViewType : imageViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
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
