/*
 * Lists DocumentItem rows in a RecyclerView with a type icon, the name and a selection tick. The
 * icon is chosen by the file's MIME type: documentTypes and iconResIds are parallel, so the index
 * of a MIME type in the first picks the drawable in the second, and types not in the list get the
 * zip icon. The document and selection lists are the caller's, held by reference.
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
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.scan.DocumentTypes;
import com.selvivik.filemanger.utils.scan.model.DocumentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends RecyclerView.Adapter {
    public List<DocumentItem> items;
    public List<DocumentItem> selectedItems;
    /**
     * MIME types, each matched by position to the icon at the same index in iconResIds.
     */
    ArrayList<String> documentTypes = DocumentTypes.getDocumentMimeTypes();
    int[] iconResIds;
    private Context context;

    public DocumentListAdapter(Context mContext, List<DocumentItem> documents, List<DocumentItem> mSelectedItems) {
        this.context = mContext;
        this.items = documents;
        this.selectedItems = mSelectedItems;
        // This array must have an entry for every index of documentTypes, because a found index is
        // used on it directly.
        iconResIds = DocumentTypes.getDocumentIcons(this.context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MyViewHolder inflateDocumentRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_list_row, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateDocumentRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateDocumentRow((MyViewHolder) holder, position);
    }

    public void populateDocumentRow(MyViewHolder holder, int position) {
        DocumentItem document = items.get(position);

        // The file's MIME type is looked up in documentTypes; if it sits at index 2, iconResIds[2]
        // is loaded, and a result of -1 falls back to icon_zip.
        if (documentTypes.indexOf(FileUtils.getMimeType(new File(document.getPath()))) != -1)
            Glide.with(context)
                    .load(iconResIds[documentTypes.indexOf(FileUtils.getMimeType(new File(document.getPath())))])
                    .
                            thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.documentImageView);
        else
            Glide.with(context)
                    .load(R.drawable.icon_zip)
                    .
                            thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.documentImageView);
        holder.documentTextView.setText(document.getName());
        // Both branches set visibility, so a recycled row never keeps the tick of an earlier item.
        if (selectedItems.contains(items.get(position)))
            holder.markImage.setVisibility(View.VISIBLE);
        else
            holder.markImage.setVisibility(View.GONE);


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.document_text_view)
        public TextView documentTextView;
        @BindView(R.id.document_image_view)
        public ImageView documentImageView;
        @BindView(R.id.tick_image)
        public ImageView markImage;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }

}
