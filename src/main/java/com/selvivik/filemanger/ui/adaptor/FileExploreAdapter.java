/*
 * Shows a directory listing held in a File array, one row per file, with five row kinds.
 * getItemViewType picks the kind from isDirectory and FileCategorizer, onCreateViewHolder inflates
 * the matching holder and layout, and onBindViewHolder dispatches on the holder's class to fill in
 * the name, icon and selection mark. The selectedFiles list is shared with the caller, and a row's
 * mark is visible only while its File is in that list, so the caller must rebind rows after
 * changing it. Icons come through Glide in three ways: resource drawables, glideBuilder for icons
 * read out of APK files, and thumbnailLoader for video frames.
 */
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

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.signature.StringSignature;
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

public class FileExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and read by position on every call, so any replacement or edit must be followed by a
     * notify call before the next layout pass.
     */
    public File[] files;
    Context context;
    GenericRequestBuilder<Bitmap, Bitmap, Bitmap, Bitmap> glideBuilder;
    /**
     * Row kinds returned by getItemViewType and matched in onCreateViewHolder; the values only
     * need to differ from each other.
     */
    private int viewTypeFolder = 0;
    private int viewTypeFile = 1;
    private int viewTypeAudio = 2;
    private int viewTypeVideo = 3;
    private int viewTypeImage = 4;
    final Uri audioContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    ContentResolver contentResolver;
    final String[] projection = {"album_id"};
    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    MediaMetadataRetriever metadataRetriever;
    /**
     * Parallel to fileIcons: a MIME type's index here picks its icon there, so both lists must
     * keep the same order and length.
     */
    ArrayList<String> mimeTypes = DocumentTypes.getDocumentMimeTypes();
    int[] fileIcons;
    /**
     * Membership is tested with List.contains, so File.equals, which compares paths, decides
     * whether a row is marked.
     */
    public ArrayList<File> selectedFiles;
    public FileDescriptorBitmapDecoder thumbnailLoader;

    public FileExploreAdapter(File[] paths, ArrayList<File> selectedFiles, Context context) {
        this.files = paths;
        this.context = context;
        contentResolver = this.context.getContentResolver();
        this.selectedFiles = selectedFiles;
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        // Takes the frame at 3,000,000 microseconds, that is, three seconds into each video.
        VideoBitmapDecoder videoDecoder = new VideoBitmapDecoder(3000000);
        // Reads video files through a file descriptor and returns that frame as an ARGB_8888
        // bitmap drawn from the shared pool.
        thumbnailLoader = new FileDescriptorBitmapDecoder(videoDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);
        // Pass-through pipeline: the model Bitmap is the data, and ThumbnailBitmapDecoder wraps
        // it. BitmapEncoder writes it to the disk cache, and the cache decoder reads it back from
        // there.
        glideBuilder = Glide.with(context)
                .using(new FileObjectLoader(), Bitmap.class)
                .from(Bitmap.class)
                .as(Bitmap.class)
                .decoder(new ThumbnailBitmapDecoder(context))
                .cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(context)))
                .encoder(new BitmapEncoder());
        fileIcons = DocumentTypes.getDocumentIcons(context);
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        // The first matching instanceof wins, so the order of these checks matters if one holder
        // class extends another.
        if (holder2 instanceof FolderExploreBaseViewHolder) {
            FolderExploreBaseViewHolder holder = (FolderExploreBaseViewHolder) holder2;
            holder.fileFolderTextView.setText(files[position].getName());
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
            // Known document types: if the file's MIME type sits at index 2 of mimeTypes, for
            // example, the icon is fileIcons[2]. getMimeType is called again for that lookup.
            if (mimeTypes.indexOf(FileUtils.getMimeType(files[position])) != -1) {
                Glide.with(context)
                        .load(fileIcons[mimeTypes.indexOf(FileUtils.getMimeType(files[position]))])
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.fileFileImageView);
            } else if (FileUtils.getMimeType(files[position]).contains("application/vnd.android.package-archive")) {
                // APK files show their own icon. A file that won't parse leaves packageInfo null,
                // and an icon that isn't a BitmapDrawable fails the cast. Either exception lands
                // in the catch, which shows the launcher icon instead.
                try {
                    final PackageManager pm = context.getPackageManager();
                    final PackageInfo packageInfo = pm.getPackageArchiveInfo(files[position].getAbsolutePath().toString(), 0);
                    // These paths are unset for an uninstalled archive, and loadIcon reads the
                    // archive's resources through them.
                    packageInfo.applicationInfo.sourceDir = files[position].getAbsolutePath().toString();
                    packageInfo.applicationInfo.publicSourceDir = files[position].getAbsolutePath().toString();
                    Bitmap icon = ((BitmapDrawable) packageInfo.applicationInfo.loadIcon(pm)).getBitmap();
                    // Cloned per row; the signature keys the cached bitmap by package name and
                    // icon resource id.
                    glideBuilder.clone()
                            .load(icon)
                            .signature(new StringSignature("android.resource://" + packageInfo.applicationInfo.packageName + "/" + packageInfo.applicationInfo.icon))
                            .into(holder.fileFileImageView);
                } catch (Exception e) {
                    Glide.with(context)
                            .load(R.mipmap.ic_launcher)
                            .into(holder.fileFileImageView);
                }
            } else if (FileUtils.getMimeType(files[position]).contains("x-rar") || FileUtils.getMimeType(files[position]).contains("zip")) {
                // Matched by substring, so any MIME type containing rar or zip gets the archive
                // icon.
                Glide.with(context)
                        .load(R.drawable.icon_zip)
                        .into(holder.fileFileImageView);
            } else {
                // Any other type gets the unknown icon.
                Glide.with(context)
                        .load(R.drawable.unknown)
                        .into(holder.fileFileImageView);
            }
        } else if (holder2 instanceof VideoExploreBaseViewHolder) {
            VideoExploreBaseViewHolder holder = (VideoExploreBaseViewHolder) holder2;
            holder.fileFileTextView.setText(files[position].getName());
            // Decoded as a bitmap through thumbnailLoader, so the row shows the three-second
            // frame, with the video placeholder shown while it loads.
            Glide.with(context)
                    .load(Uri.fromFile(files[position]))
                    .asBitmap()
                    .placeholder(R.drawable.file_icon_video)
                    .videoDecoder(thumbnailLoader)
                    .into(holder.fileFileImageView);
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        } else if (holder2 instanceof AudioExploreBaseViewHolder) {
            AudioExploreBaseViewHolder holder = (AudioExploreBaseViewHolder) holder2;
            holder.fileFileTextView.setText(files[position].getName());
            // Audio rows use a fixed music icon; no artwork is read from the file.
            Glide.with(context)
                    .load(R.drawable.file_icon_music)
                    .into(holder.fileFileImageView);
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        } else if (holder2 instanceof ImageExploreBaseViewHolder) {
            ImageExploreBaseViewHolder holder = (ImageExploreBaseViewHolder) holder2;
            holder.fileFileTextView.setText(files[position].getName());
            // Glide decodes the image file itself, with the thumbnail placeholder shown in the
            // meantime.
            Glide.with(context)
                    .load(files[position])
                    .placeholder(R.drawable.image_thump)
                    .into(holder.fileFileImageView);
            if (selectedFiles.contains(files[position])) {
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Directories are checked first, so a folder is never categorized. For a plain file,
        // categorize may run up to three times, once per media test.
        if (files[position].isDirectory()) {
            return viewTypeFolder;
        } else if (FileCategorizer.categorize(files[position]) == DocumentTypes.AUDIO) {
            return viewTypeAudio;
        } else if (FileCategorizer.categorize(files[position]) == DocumentTypes.VIDEO) {
            return viewTypeVideo;
        } else if (FileCategorizer.categorize(files[position]) == DocumentTypes.IMAGE) {
            return viewTypeImage;
        } else {
            return viewTypeFile;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // Folder, audio and plain file rows share one layout and differ only in holder class;
        // image and video rows each have their own layout.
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
    class FileObjectLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {
        @Override
        public DataFetcher<Result> getResourceFetcher(Source model, int width, int height) {
            // Creates a new fetcher per request that holds only the model; the requested size is
            // ignored.
            return new FileObjectFetcher<>(model);
        }

        private class FileObjectFetcher<Source, Result> implements DataFetcher<Result> {
            private final Source model;

            public FileObjectFetcher(Source model) {
                this.model = model;
            }

            @Override
            public void cancel() {
            }

            @Override
            public void cleanup() {
            }

            @Override @SuppressWarnings("unchecked")
            public Result loadData(Priority priority) {
                // Unchecked cast: with Bitmap as both model and data type, it returns the very
                // bitmap given to load().
                return (Result) model;
            }

            @Override
            public String getId() {
                return "";
            }
        }
    }

    /**
     * Wraps the passed-through Bitmap as a pooled Resource with no decoding; width and height are
     * ignored.
     */
    class ThumbnailBitmapDecoder implements ResourceDecoder<Bitmap, Bitmap> {
        private final BitmapPool bitmapPool;

        public ThumbnailBitmapDecoder(Context context) {
            this(Glide.get(context).getBitmapPool());
        }

        public ThumbnailBitmapDecoder(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @Override
        public Resource<Bitmap> decode(Bitmap source, int width, int height) {
            return BitmapResource.obtain(source, bitmapPool);
        }

        @Override
        public String getId() {
            // Same id string as the decoder in AppListAdapter; Glide folds it into the cache key.
            return "BitmapBitmapResourceDecoder";
        }
    }
}
