package com.selvivik.filemanger.ui.adaptor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.d.b.k;
import com.a.a.d.c.l;
import com.a.a.d.d.a.q;
import com.a.a.d.d.a.s;
import com.a.a.e_2;
import com.a.a.g_2;
import com.a.a.i_2;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.viewholder.AudioExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.FileExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.FolderExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.ImageExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.VideoExploreBaseViewHolder;
import com.selvivik.filemanger.utils.fileexplorer.FileCategorizer;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.scan.DocumentTypes;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per entry of files. The row type is picked from directory status, then file category.
 */
public class FileExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public File[] files;
    Context context;
    e_2<Bitmap, Bitmap, Bitmap, Bitmap> glideBuilder;
    private int viewTypeFolder = 0;
    private int viewTypeFile = 1;
    private int viewTypeAudio = 2;
    private int viewTypeVideo = 3;
    private int viewTypeImage = 4;
    final Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    ContentResolver contentResolver;
    final String[] projection = {"album_id"};
    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    ArrayList<String> mimeTypes = DocumentTypes.getDocumentMimeTypes();
    int[] fileIcons;
    /**
     * The same list passed in, not a copy. Rows show a mark when it contains the row's File,
     * compared with File.equals.
     */
    public ArrayList<File> selectedFiles;
    /**
     * Used only by video rows.
     */
    public com.a.a.d.d.a.h thumbnailLoader;

    public FileExploreAdapter(File[] paths, ArrayList<File> selectedFiles, Context context) {
        this.files = paths;
        this.context = context;
        contentResolver = this.context.getContentResolver();
        this.selectedFiles = selectedFiles;
        com.a.a.d.b.a.c bitmapPool = g_2.a(context).a();
        s memoryCache = new s(3000000);
        thumbnailLoader = new com.a.a.d.d.a.h(memoryCache, bitmapPool, com.a.a.d.a_2.PREFER_ARGB_8888);
        glideBuilder = g_2.b(context)
                .a(new FileObjectLoader(), Bitmap.class)
                .a(Bitmap.class)
                .a(Bitmap.class)
                .e(new ThumbnailBitmapDecoder(context))
                .d(new com.a.a.d.d.c.c<Bitmap>(new q(context)))
                .b(new com.a.a.d.d.a.b_2());
        // Parallel to mimeTypes. A document's MIME index in mimeTypes picks its icon here, so both
        // lists must keep matching order.
        fileIcons = DocumentTypes.getDocumentIcons(context);
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        if (holder2 instanceof FolderExploreBaseViewHolder) {
            FolderExploreBaseViewHolder holder = (FolderExploreBaseViewHolder) holder2;
            holder.fileFolderTextView.setText(files[position].getName());
            // Marks are set in both branches on every bind because holders are recycled.
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        } else if (holder2 instanceof FileExploreBaseViewHolder) {
            FileExploreBaseViewHolder holder = (FileExploreBaseViewHolder) holder2;
            holder.fileFileTextView.setText(files[position].getName());
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
            // Checks run in order: known document types, then package archives, then rar/zip, then
            // the generic unknown icon.
            if (mimeTypes.indexOf(FileUtils.getMimeType(files[position])) != -1) {
                g_2.b(context)
                        .a(fileIcons[mimeTypes.indexOf(FileUtils.getMimeType(files[position]))])
                        .a(0.5f)
                        .a(com.a.a.d.b.b_2.ALL)
                        .a(holder.fileFileImageView);
            } else if (FileUtils.getMimeType(files[position]).contains("application/vnd.android.package-archive")) {
                // Any failure falls back to the launcher icon. This covers an archive that cannot
                // be parsed, a null PackageInfo, or an icon that is not a BitmapDrawable.
                try {
                    final PackageManager pm = context.getPackageManager();
                    final PackageInfo packageInfo = pm.getPackageArchiveInfo(files[position].getAbsolutePath().toString(), 0);
                    // Pointing sourceDir and publicSourceDir at the file lets loadIcon read
                    // resources from an uninstalled archive.
                    packageInfo.applicationInfo.sourceDir = files[position].getAbsolutePath().toString();
                    packageInfo.applicationInfo.publicSourceDir = files[position].getAbsolutePath().toString();
                    Bitmap icon = ((BitmapDrawable) packageInfo.applicationInfo.loadIcon(pm)).getBitmap();
                    glideBuilder.g()
                            .b(icon)
                            .b(new com.a.a.i.c("android.resource://" + packageInfo.applicationInfo.packageName + "/" + packageInfo.applicationInfo.icon))
                            .a(holder.fileFileImageView);
                } catch (Exception e) {
                    g_2.b(context)
                            .a(R.mipmap.ic_launcher)
                            .a(holder.fileFileImageView);
                }
            } else if (FileUtils.getMimeType(files[position]).contains("x-rar") || FileUtils.getMimeType(files[position]).contains("zip")) {
                g_2.b(context)
                        .a(R.drawable.icon_zip)
                        .a(holder.fileFileImageView);
            } else {
                g_2.b(context)
                        .a(R.drawable.unknown)
                        .a(holder.fileFileImageView);
            }
        } else if (holder2 instanceof VideoExploreBaseViewHolder) {
            VideoExploreBaseViewHolder holder = (VideoExploreBaseViewHolder) holder2;
            holder.fileFileTextView.setText(files[position].getName());
            g_2.b(context)
                    .a(Uri.fromFile(files[position]))
                    .j()
                    .a(R.drawable.file_icon_video)
                    .c(thumbnailLoader)
                    .a(holder.fileFileImageView);
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        } else if (holder2 instanceof AudioExploreBaseViewHolder) {
            AudioExploreBaseViewHolder holder = (AudioExploreBaseViewHolder) holder2;
            holder.fileFileTextView.setText(files[position].getName());
            // Audio rows always get the static music icon. No per-file artwork is loaded here.
            g_2.b(context)
                    .a(R.drawable.file_icon_music)
                    .a(holder.fileFileImageView);
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        } else if (holder2 instanceof ImageExploreBaseViewHolder) {
            ImageExploreBaseViewHolder holder = (ImageExploreBaseViewHolder) holder2;
            holder.fileFileTextView.setText(files[position].getName());
            g_2.b(context)
                    .a(files[position])
                    .a(R.drawable.image_thump)
                    .a(holder.fileFileImageView);
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Directories are tested first, so a folder never reaches the category checks.
        if (files[position].isDirectory()) {
            return viewTypeFolder;
        } else if (FileCategorizer.categorize(files[position]) == DocumentTypes.CATEGORY_AUDIO) {
            return viewTypeAudio;
        } else if (FileCategorizer.categorize(files[position]) == DocumentTypes.CATEGORY_VIDEO) {
            return viewTypeVideo;
        } else if (FileCategorizer.categorize(files[position]) == DocumentTypes.CATEGORY_IMAGE) {
            return viewTypeImage;
        } else {
            return viewTypeFile;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // Folder, audio and generic file rows share file_explore_row_base. They differ only by
        // holder class, which decides how onBindViewHolder fills them.
        if (viewType == viewTypeFolder) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false);
            vh = new FolderExploreBaseViewHolder(v);
        } else if (viewType == viewTypeAudio) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false);
            vh = new AudioExploreBaseViewHolder(v);
        } else if (viewType == viewTypeImage) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_image__row, parent, false);
            vh = new ImageExploreBaseViewHolder(v);
        } else if (viewType == viewTypeVideo) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_video__row, parent, false);
            vh = new VideoExploreBaseViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false);
            vh = new FileExploreBaseViewHolder(v);
        }
        return vh;
    }

    // Passes the model object itself through as the loaded data
    class FileObjectLoader<Result, Source extends Result> implements l<Source, Result> {
        @Override
        public com.a.a.d.a.c<Result> a(Source model, int width, int height) {
            return new FileObjectFetcher<>(model);
        }

        /**
         * Returns the held model as the result. There is no I/O, so cancel and cleanup do nothing.
         */
        private class FileObjectFetcher<Source, Result> implements com.a.a.d.a.c<Result> {
            private final Source model;

            public FileObjectFetcher(Source model) {
                this.model = model;
            }

            @Override
            public void cancel() {
            }

            @Override
            public void a() {
            }

            @Override @SuppressWarnings("unchecked")
            public Result a(i_2 priority) {
                // Sound because FileObjectLoader declares Source extends Result.
                return (Result) model;
            }

            @Override
            public String b() {
                return "";
            }
        }
    }

    /**
     * Wraps an already loaded Bitmap with the bitmap pool without decoding. width and height are
     * ignored.
     */
    class ThumbnailBitmapDecoder implements com.a.a.d.e<Bitmap, Bitmap> {
        private final com.a.a.d.b.a.c bitmapPool;

        public ThumbnailBitmapDecoder(Context context) {
            this(g_2.a(context).a());
        }

        public ThumbnailBitmapDecoder(com.a.a.d.b.a.c bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @Override
        public k<Bitmap> a(Bitmap source, int width, int height) {
            return com.a.a.d.d.a.c.a(source, bitmapPool);
        }

        @Override
        public String a() {
            return "BitmapBitmapResourceDecoder";
        }
    }
}
