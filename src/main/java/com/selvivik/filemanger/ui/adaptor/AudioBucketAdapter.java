/*
 * Feeds a RecyclerView with one row per AudioBucket, showing album art, name and song count.
 * onCreateViewHolder inflates song_album_row into a MyViewHolder, whose views ButterKnife binds,
 * and onBindViewHolder fills that holder from the bucket at the given position. The list is held
 * by reference, so the row count follows its current size.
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
import com.selvivik.filemanger.utils.scan.model.AudioBucket;

import java.io.File;
import java.util.List;

public class AudioBucketAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AudioBucket> buckets;

    public AudioBucketAdapter(Context mContext, List<AudioBucket> buckets) {
        this.context = mContext;
        this.buckets = buckets;
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    public MyViewHolder inflateBucketRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_album_row, parent, false);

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
        AudioBucket bucketEntry = buckets.get(position);
        // Prefixing "" turns a null art path into the text "null" instead of passing null to File.
        // Glide loads a half-size thumbnail first, shows the music icon in the meantime, crops the
        // image to fill the view and caches both the source and the result on disk.
        Glide.with(context)
                .load(new File(""+bucketEntry.getAlbumArtPath()))
                .
                thumbnail(0.5f).
                placeholder(R.drawable.file_icon_music)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
        holder.albumNameTextView.setText(bucketEntry.getName());
        // The label is always plural, so a count of 1 shows "1 Songs".
        holder.songCountTextView.setText(bucketEntry.getSongCount() + " Songs");

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.album_name_text_view)
        public TextView albumNameTextView;
        @BindView(R.id.thumbnail)
        public ImageView thumbnail;
        @BindView(R.id.song_count_text_view)
        public TextView songCountTextView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }
}
