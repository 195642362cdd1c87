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
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.scan.DocumentTypes;
import com.selvivik.filemanger.utils.scan.model.DocumentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends RecyclerView.a_2 {
    public List<DocumentItem> items;
    public List<DocumentItem> selectedItems;
    /**
     * Indexes in this list must line up with iconResIds: the MIME type at index i uses
     * iconResIds[i].
     */
    ArrayList<String> documentTypes = DocumentTypes.getDocumentMimeTypes();
    int[] iconResIds;
    private Context context;

    public DocumentListAdapter(Context mContext, List<DocumentItem> documents, List<DocumentItem> mSelectedItems) {
        this.context = mContext;
        this.items = documents;
        this.selectedItems = mSelectedItems;
        iconResIds = DocumentTypes.getDocumentIcons(this.context);
    }

    @Override
    public int a() {
        return items.size();
    }

    public MyViewHolder inflateDocumentRow(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_list_row, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public RecyclerView.v b(ViewGroup parent, int viewType) {
        return inflateDocumentRow(parent, viewType);
    }

    @Override
    public void a(RecyclerView.v holder, int position) {
        populateDocumentRow((MyViewHolder) holder, position);
    }

    public void populateDocumentRow(MyViewHolder holder, int position) {
        DocumentItem document = items.get(position);

        // A MIME type not in the list, including null, gives -1 and falls back to the zip icon. A
        // type at index 2 uses iconResIds[2].
        if (documentTypes.indexOf(FileUtils.getMimeType(new File(document.getPath()))) != -1)
            g_2.b(context)
                    .a(iconResIds[documentTypes.indexOf(FileUtils.getMimeType(new File(document.getPath())))])
                    .
                            a(0.5f)
                    .a(com.a.a.d.b.b_2.ALL)
                    .a(holder.documentImageView);
        else
            g_2.b(context)
                    .a(R.drawable.icon_zip)
                    .
                            a(0.5f)
                    .a(com.a.a.d.b.b_2.ALL)
                    .a(holder.documentImageView);
        holder.documentTextView.setText(document.getName());
        // Holders are reused, so the tick is set visible or gone on every bind.
        if (selectedItems.contains(items.get(position)))
            holder.markImage.setVisibility(View.VISIBLE);
        else
            holder.markImage.setVisibility(View.GONE);


    }

    public class MyViewHolder extends RecyclerView.v {
        @BindView
        public TextView documentTextView;
        @BindView
        public ImageView documentImageView;
        @BindView
        public ImageView markImage;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.a(this, view);

        }
    }

}
