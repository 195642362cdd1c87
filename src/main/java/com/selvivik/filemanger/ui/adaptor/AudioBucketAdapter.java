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

import com.a.a.g_2;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.scan.model.AudioBucket;

import java.io.File;
import java.util.List;

/**
 * Lists audio buckets with album art, name and song count. The list is held by reference, not
 * copied.
 */
public class AudioBucketAdapter extends RecyclerView.a_2 {
    private Context context;
    private List<AudioBucket> buckets;

    public AudioBucketAdapter(Context mContext, List<AudioBucket> buckets) {
        this.context = mContext;
        this.buckets = buckets;
    }

    @Override
    public int a() {
        return buckets.size();
    }

    public MyViewHolder inflateBucketRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_album_row, parent, false);

        return new MyViewHolder(itemView);


    }

    /**
     * Every view type gets the same song_album_row layout.
     */
    @Override
    public RecyclerView.v b(ViewGroup parent, int viewType) {
        return inflateBucketRow(parent, viewType);
    }

    /**
     * The cast holds because b only ever returns MyViewHolder.
     */
    @Override
    public void a(RecyclerView.v holder, int position) {
        populateBucketRow((MyViewHolder) holder, position);
    }

    public void populateBucketRow(MyViewHolder holder, int position) {
        AudioBucket bucketEntry = buckets.get(position);
        // Concatenating with "" stops new File from throwing on a null album-art path; a null path
        // becomes the file name "null".
        g_2.b(context)
                .a(new File(""+bucketEntry.getAlbumArtPath()))
                .
                a(0.5f).
                a(R.drawable.file_icon_music)
                .c()
                .a(com.a.a.d.b.b_2.ALL)
                .a(holder.thumbnail);
        holder.albumNameTextView.setText(bucketEntry.getName());
        // For example, a count of 12 gives "12 Songs".
        holder.songCountTextView.setText(bucketEntry.getSongCount() + " Songs");

    }

    public class MyViewHolder extends RecyclerView.v {
        @BindView
        public TextView albumNameTextView;
        @BindView
        public ImageView thumbnail;
        @BindView
        public TextView songCountTextView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.a(this, view);

        }
    }
}
