/*
 * Shows a list of UsbFile entries from a USB file system, using a folder holder for directories
 * and a file holder for everything else, both inflated from the same row layout. getItemViewType
 * picks the type, onCreateViewHolder turns it into the holder class, and onBindViewHolder branches
 * on that class to fill in the name, the icon and the mark indicator. The caller owns the items
 * list and markedPositions, and changes to either show only after the adapter is notified.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.viewholder.FileExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.FolderExploreBaseViewHolder;
import com.selvivik.filemanger.utils.mime.ExtensionTypes;
import com.selvivik.filemanger.utils.types.icons.FileIcons;
import com.github.mjdev.libaums.fs.UsbFile;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private int folderViewType = 0;
    private int fileViewType = 1;
    private List<UsbFile> items;
    /**
     * Holds positions, not files, whose mark image is shown; contains compares boxed Integers by
     * value, and an entry stays tied to its index even if items is reordered.
     */
    public ArrayList<Integer> markedPositions;

    public FileListAdapter(Context context, List<UsbFile> items, ArrayList<Integer> markedPositions) {
        this.context = context;
        this.items = items;
        this.markedPositions = markedPositions;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Folders get only a name and a mark state; their icon is left as the layout defines it.
        if (holder instanceof FolderExploreBaseViewHolder) {
            UsbFile folder = this.items.get(position);
            FolderExploreBaseViewHolder folderHolder = (FolderExploreBaseViewHolder) holder;
            folderHolder.fileFolderTextView.setText(folder.getName());
            if (this.markedPositions.contains(Integer.valueOf(position))) {
                folderHolder.markImage.setVisibility(View.VISIBLE);
                return;
            } else {
                folderHolder.markImage.setVisibility(View.GONE);
                return;
            }
        }
        UsbFile file = this.items.get(position);
        // The dot must sit above index 0: "photo.JPG" gives 5, so ext is "JPG", looked up as
        // "jpg"; ".nomedia" gives 0 and "README" gives -1, and both fall to the unknown icon.
        int lastIndex = file.getName().lastIndexOf(".");
        if (lastIndex > 0) {
            String ext = file.getName().substring(lastIndex + 1);
            FileExploreBaseViewHolder fileHolder = (FileExploreBaseViewHolder) holder;
            fileHolder.fileFileImageView.setImageResource(FileIcons.getIcon(ExtensionTypes.fromExtension(ext.toLowerCase())));
        } else {
            FileExploreBaseViewHolder fileHolder2 = (FileExploreBaseViewHolder) holder;
            fileHolder2.fileFileImageView.setImageResource(R.drawable.unknown);
        }
        FileExploreBaseViewHolder fileHolder3 = (FileExploreBaseViewHolder) holder;
        fileHolder3.fileFileTextView.setText(file.getName());
        if (this.markedPositions.contains(Integer.valueOf(position))) {
            fileHolder3.markImage.setVisibility(View.VISIBLE);
        } else {
            fileHolder3.markImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Entries whose isDirectory() is true use the folder type (0), all others the file type (1).
        return this.items.get(position).isDirectory() ? this.folderViewType : this.fileViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types inflate the same layout; only the holder class differs, and that class is
        // what onBindViewHolder dispatches on.
        if (viewType == this.folderViewType) {
            return new FolderExploreBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false));
        }
        return new FileExploreBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false));
    }
}
