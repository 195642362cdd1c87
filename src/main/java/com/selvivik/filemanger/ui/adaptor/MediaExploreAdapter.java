/*
 * Lists java.io.File entries, sorting each into one of five view types (folder, audio, video,
 * image or other file) from isDirectory and FileCategorizer, and loads each row's icon or
 * thumbnail through Glide. Other files are first matched by MIME type against a document type list
 * with a parallel icon array, then checked for APK or archive types, and otherwise get a generic
 * icon. APK icons go through a custom Glide pipeline in which IdentityModelLoader passes an
 * in-memory Bitmap straight through as the data and BitmapResourceDecoder wraps it in a pooled
 * resource. Video rows use a frame-extracting decoder built once in the constructor.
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
import android.view.ViewGroup;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.viewholder.AudioExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.FileExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.FolderExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.ImageExploreBaseViewHolder;
import com.selvivik.filemanger.ui.adaptor.viewholder.VideoExploreBaseViewHolder;
import com.selvivik.filemanger.utils.fileexplorer.FileCategorizer;
import com.selvivik.filemanger.utils.fileexplorer.FileUtils;
import com.selvivik.filemanger.utils.scan.DocumentTypes;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.util.ArrayList;

public class MediaExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched by equality in onCreateViewHolder, so
     * all five, including VIDEO_TYPE below, must stay distinct.
     */
    private int AUDIO_TYPE = 2;
    private int FILE_TYPE = 1;
    private int FOLDER_TYPE = 0;
    private int IMAGE_TYPE = 4;
    Context context;
    public File[] files;
    int[] iconResIds;
    final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    ContentResolver contentResolver;
    MediaMetadataRetriever metadataRetriever;
    /**
     * Parallel to iconResIds: the icon for the MIME type at index i is iconResIds[i], so both
     * lists must keep the same order and length.
     */
    ArrayList<String> mimeTypes = DocumentTypes.getDocumentMimeTypes();
    GenericRequestBuilder<Bitmap, Bitmap, Bitmap, Bitmap> thumbnailRequest;
    public FileDescriptorBitmapDecoder thumbnailDecoder;
    final String[] projection = {"album_id"};
    private int VIDEO_TYPE = 3;

    public MediaExploreAdapter(File[] files, Context context) {
        this.files = files;
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
        BitmapPool pool = Glide.get(context).getBitmapPool();
        // Glide's VideoBitmapDecoder takes the frame time in microseconds, so thumbnails show the
        // frame at 3000000 µs, three seconds in; the decoder reads from a file descriptor and
        // takes bitmaps from the shared pool.
        this.thumbnailDecoder = new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(3000000), pool, DecodeFormat.PREFER_ARGB_8888);
        // Request that takes an already decoded Bitmap (e.g. an APK icon) as its model
        this.thumbnailRequest = Glide.with(context).using(new IdentityModelLoader(), Bitmap.class).from(Bitmap.class).as(Bitmap.class).decoder(new BitmapResourceDecoder(context)).cacheDecoder(new FileToStreamDecoder<>(new StreamBitmapDecoder(context))).encoder(new BitmapEncoder());
        this.iconResIds = DocumentTypes.getDocumentIcons(context);
    }

    @Override
    public int getItemCount() {
        return this.files.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch sets the name and then an icon; folders get no icon and keep whatever the
        // layout provides.
        if (holder instanceof FolderExploreBaseViewHolder) {
            ((FolderExploreBaseViewHolder) holder).fileFolderTextView.setText(this.files[position].getName());
        } else if (holder instanceof FileExploreBaseViewHolder) {
            FileExploreBaseViewHolder fileHolder = (FileExploreBaseViewHolder) holder;
            fileHolder.fileFileTextView.setText(this.files[position].getName());
            // getMimeType is called again in each test; a type found in the document list wins
            // over the APK and archive checks below, and its icon resource loads with a half-size
            // thumbnail first and every cache layer on.
            if (this.mimeTypes.indexOf(FileUtils.getMimeType(this.files[position])) != -1) {
                Glide.with(this.context).load(Integer.valueOf(this.iconResIds[this.mimeTypes.indexOf(FileUtils.getMimeType(this.files[position]))])).thumbnail(0.5f).placeholder(R.drawable.unknown).diskCacheStrategy(DiskCacheStrategy.ALL).into(fileHolder.fileFileImageView);
            } else if (FileUtils.getMimeType(this.files[position]).contains("application/vnd.android.package-archive")) {
                try {
                    PackageManager pm = this.context.getPackageManager();
                    // getPackageArchiveInfo parses the APK on the binding thread; for an archive
                    // it cannot read it returns null, the next line then throws, and the catch
                    // shows the launcher icon instead.
                    PackageInfo info = pm.getPackageArchiveInfo(this.files[position].getAbsolutePath().toString(), 0);
                    // Pointing both source paths at the archive lets loadIcon resolve the icon
                    // from the APK file itself rather than from an installed package.
                    info.applicationInfo.sourceDir = this.files[position].getAbsolutePath().toString();
                    info.applicationInfo.publicSourceDir = this.files[position].getAbsolutePath().toString();
                    this.thumbnailRequest.clone().load(((BitmapDrawable) info.applicationInfo.loadIcon(pm)).getBitmap()).signature(new StringSignature("android.resource://" + info.applicationInfo.packageName + "/" + info.applicationInfo.icon)).into(fileHolder.fileFileImageView);
                } catch (Exception e) {
                    Glide.with(this.context).load(Integer.valueOf(R.mipmap.ic_launcher)).into(fileHolder.fileFileImageView);
                }
            } else if (FileUtils.getMimeType(this.files[position]).contains("x-rar") || FileUtils.getMimeType(this.files[position]).contains("zip")) {
                Glide.with(this.context).load(Integer.valueOf(R.drawable.icon_zip)).into(fileHolder.fileFileImageView);
            } else {
                Glide.with(this.context).load(Integer.valueOf(R.drawable.unknown)).into(fileHolder.fileFileImageView);
            }
        } else if (holder instanceof VideoExploreBaseViewHolder) {
            VideoExploreBaseViewHolder videoHolder = (VideoExploreBaseViewHolder) holder;
            videoHolder.fileFileTextView.setText(this.files[position].getName());
            // asBitmap with videoDecoder makes Glide decode the file Uri through thumbnailDecoder,
            // showing the media placeholder until the frame is ready.
            Glide.with(this.context).load(Uri.fromFile(this.files[position])).asBitmap().placeholder(R.drawable.format_media).videoDecoder(this.thumbnailDecoder).into(videoHolder.fileFileImageView);
        } else if (holder instanceof AudioExploreBaseViewHolder) {
            AudioExploreBaseViewHolder audioHolder = (AudioExploreBaseViewHolder) holder;
            audioHolder.fileFileTextView.setText(this.files[position].getName());
            // Audio rows never read the file; every one shows the same music icon.
            Glide.with(this.context).load(Integer.valueOf(R.drawable.file_icon_music)).into(audioHolder.fileFileImageView);
        } else if (holder instanceof ImageExploreBaseViewHolder) {
            ImageExploreBaseViewHolder imageHolder = (ImageExploreBaseViewHolder) holder;
            imageHolder.fileFileTextView.setText(this.files[position].getName());
            // Images load the File itself, so Glide decodes the picture as its own thumbnail.
            Glide.with(this.context).load(this.files[position]).placeholder(R.drawable.format_picture).into(imageHolder.fileFileImageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Directories are tested first and never reach categorization. categorize may run up to
        // three times per position.
        if (this.files[position].isDirectory()) {
            return this.FOLDER_TYPE;
        }
        if (FileCategorizer.categorize(this.files[position]) == DocumentTypes.AUDIO) {
            return this.AUDIO_TYPE;
        }
        if (FileCategorizer.categorize(this.files[position]) == DocumentTypes.VIDEO) {
            return this.VIDEO_TYPE;
        }
        if (FileCategorizer.categorize(this.files[position]) == DocumentTypes.IMAGE) {
            return this.IMAGE_TYPE;
        }
        // Reached by every non-directory that categorize does not report as audio, video or image.
        return this.FILE_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Folder, audio and other-file rows share one layout, image and video rows inflate their
        // own, and any unmatched viewType falls to the file holder.
        if (viewType == this.FOLDER_TYPE) {
            return new FolderExploreBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false));
        }
        if (viewType == this.AUDIO_TYPE) {
            return new AudioExploreBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false));
        }
        if (viewType == this.IMAGE_TYPE) {
            return new ImageExploreBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_image__row, parent, false));
        }
        if (viewType == this.VIDEO_TYPE) {
            return new VideoExploreBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_video__row, parent, false));
        }
        return new FileExploreBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_row_base, parent, false));
    }

    // Wraps an in-memory Bitmap into a resource backed by the shared bitmap pool
    class BitmapResourceDecoder implements ResourceDecoder<Bitmap, Bitmap> {
        /**
         * The convenience constructor takes this from Glide.get(context), the same pool the
         * adapter's video decoder draws from.
         */
        private final BitmapPool bitmapPool;

        public BitmapResourceDecoder(Context context) {
            this(Glide.get(context).getBitmapPool());
        }

        public BitmapResourceDecoder(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @Override
        public Resource<Bitmap> decode(Bitmap source, int width, int height) {
            // Width and height are ignored; the source Bitmap is wrapped as is, so the resource
            // holds the very bitmap that was loaded as the model.
            return BitmapResource.obtain(source, this.bitmapPool);
        }

        @Override
        public String getId() {
            // Glide uses this id in the cache keys of decoded results; it is a constant because
            // the decoder has no settings.
            return "BitmapBitmapResourceDecoder";
        }
    }

    // Hands the model itself back as the loaded data
    class IdentityModelLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {
        IdentityModelLoader() {
        }

        @Override
        public DataFetcher<Result> getResourceFetcher(Source model, int width, int height) {
            // No work is done here; the fetcher just holds the model until Glide asks for data.
            return new IdentityDataFetcher(model);
        }

        private class IdentityDataFetcher<Source, Result> implements DataFetcher<Result> {
            private final Source model;

            public IdentityDataFetcher(Source model) {
                this.model = model;
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return "";
            }

            @Override
            public void cancel() {
            }

            @Override
            public Result loadData(Priority priority) {
                // Returns the same object given as the model, unchecked-cast to the result type;
                // with Bitmap as both types the cast changes nothing, which is also why cleanup
                // and cancel have nothing to release.
                return (Result) this.model;
            }
        }
    }
}
