/*
 * Lists FileItem songs in a RecyclerView, each row showing album art, the name, and a tick when
 * the song is in the selection list. Both the song list and the selection list are the caller's
 * own objects, so changes to either show on the next bind. Rows are inflated from media_list_row
 * and filled by position in populateSongRow.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.ContentUris;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.utils.scan.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter {
    public List<FileItem> items;
    public ArrayList<FileItem> selectedItems;
    public String searchKeyword;
    /**
     * Base content URI for album art; each row appends its item id to it.
     */
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    private Context context;

    public AudioListAdapter(Context mContext, List<FileItem> songs, String searchKeyword, ArrayList<FileItem> mSelectedItems) {
        this.context = mContext;
        this.items = songs;
        this.searchKeyword = searchKeyword;
        this.selectedItems = mSelectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MyViewHolder inflateSongRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_list_row, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateSongRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateSongRow((MyViewHolder) holder, position);
    }

    public void populateSongRow(MyViewHolder holder, int position) {
        FileItem song = items.get(position);
        Glide.with(context)
                .load(ContentUris.withAppendedId(ALBUM_ART_URI, items.get(position).getId()))
                .
                        thumbnail(0.5f).
                        placeholder(R.drawable.file_icon_music)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);

        holder.songNameTextView.setText(song.getName());
        // contains compares items with FileItem.equals. Both branches set visibility because a
        // recycled holder may still show the tick from an earlier row.
        if (selectedItems.contains(song))
            holder.markImage.setVisibility(View.VISIBLE);

        else
            holder.markImage.setVisibility(View.GONE);


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.song_name_text_view)
        public TextView songNameTextView;
        @BindView(R.id.thumbnail)
        public ImageView thumbnail;
        @BindView(R.id.tick_image)
        public ImageView markImage;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }

}
