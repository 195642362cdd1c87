/*
 * Lists apps in a RecyclerView, one row per entry, in one of two modes chosen by displayMode at
 * construction. With displayMode 100, each row is read from an APK file in archiveFiles. The
 * package is parsed, its icon is drawn into a bitmap, and that bitmap is handed to glideBuilder, a
 * Glide request whose loader and decoder pass the in-memory bitmap straight through and which
 * caches it under a package-and-icon signature. In any other mode, each row is an installed
 * ApplicationInfo: its label comes from the PackageManager, and Glide loads its icon from an
 * android.resource URI. The row count comes from apps in both modes.
 */
package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.signature.StringSignature;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.viewholder.AppViewHolder;
import com.selvivik.filemanger.ui.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Template request shared by every archive row. onBindViewHolder clones it for each row, so
     * each load gets its own model and signature without changing the template.
     */
    GenericRequestBuilder<Bitmap, Bitmap, Bitmap, Bitmap> glideBuilder;
    public List<ApplicationInfo> apps;
    ArrayList<AppItem> archiveFiles;
    public Context context;
    int displayMode = 0;

    public AppListAdapter(Context context, List<ApplicationInfo> applicationInfos, int displayMode, ArrayList<AppItem> archiveFiles) {
        this.context = context;
        apps = applicationInfos;
        this.archiveFiles = archiveFiles;
        this.displayMode = displayMode;
        // Custom pipeline: ObjectLoader hands the Bitmap model through as the data, and
        // BitmapResourceDecoder wraps it without decoding. BitmapEncoder writes the result to
        // Glide's disk cache, and the cache decoder reads such cached files back as a stream.
        glideBuilder = Glide.with(context)
                .using(new ObjectLoader(), Bitmap.class)
                .from(Bitmap.class)
                .as(Bitmap.class)
                .decoder(new BitmapResourceDecoder(context))
                .cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(context)))
                .encoder(new BitmapEncoder());
    }

    @Override
    public int getItemCount() {
        // Counts apps in both modes, so in mode 100 archiveFiles must hold at least as many
        // entries as apps, or binding throws.
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        if (holder2 instanceof AppViewHolder) {
            AppViewHolder holder = (AppViewHolder) holder2;
            if (displayMode == 100) {
                final PackageManager pm = context.getPackageManager();
                // Flags 0 asks for no extra package detail; a null result means the file cannot be
                // parsed as a package.
                final PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFiles.get(position).file.getAbsolutePath().toString(), 0);
                if (packageInfo == null) {
                    // The archive no longer parses (deleted or overwritten since the scan): its
                    // file name and the launcher icon.
                    holder.appTextView.setText(archiveFiles.get(position).file.getName());
                    Glide.with(context).load(R.mipmap.ic_launcher).into(holder.appImageView);
                    return;
                }
                // getPackageArchiveInfo leaves these paths unset for a file that isn't installed.
                // loadIcon and getApplicationLabel read resources through them, so both paths must
                // point at the archive before either call.
                packageInfo.applicationInfo.sourceDir = archiveFiles.get(position).file.getAbsolutePath().toString();
                packageInfo.applicationInfo.publicSourceDir = archiveFiles.get(position).file.getAbsolutePath().toString();
                Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
                // Icons that are not bitmaps (adaptive icons from API 26 on) are drawn into one.
                Bitmap icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
                drawable.draw(new Canvas(icon));
                // Cloned so that this row's model, signature and error image leave the shared
                // template untouched. The signature keys the cache entry by package name and icon
                // resource id.
                glideBuilder.clone()
                        .load(icon)
                        .signature(new StringSignature("android.resource://" + packageInfo.applicationInfo.packageName + "/" + packageInfo.applicationInfo.icon))
                        .error(R.mipmap.ic_launcher)
                        .into(holder.appImageView);
                holder.appTextView.setText("" + context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
            } else {
                // Installed apps: the icon resource id is resolved inside the owning package
                // through the android.resource scheme, and the launcher icon is shown until it
                // loads.
                ApplicationInfo applicationInfo = apps.get(position);
                holder.appTextView.setText("" + context.getPackageManager().getApplicationLabel(applicationInfo));
                Glide.with(context).load(Uri.parse("android.resource://" + applicationInfo.packageName + "/" + applicationInfo.icon))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(holder.appImageView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.applist_row, parent, false);
        vh = new AppViewHolder(v);
        return vh;
    }

    // Passes the model object itself through as the loaded data
    class ObjectLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {
        @Override
        public DataFetcher<Result> getResourceFetcher(Source model, int width, int height) {
            // Creates a new fetcher per request that holds only the model; the requested width and
            // height are not used.
            return new ObjectFetcher<>(model);
        }

        public class ObjectFetcher<Source, Result> implements DataFetcher<Result> {
            private final Source model;

            public ObjectFetcher(Source model) {
                this.model = model;
            }

            /**
             * Nothing is opened by this fetcher, so cancel and cleanup have nothing to release.
             */
            @Override
            public void cancel() {
            }


            @Override
            public void cleanup() {
            }

            @Override @SuppressWarnings("unchecked")
            public Result loadData(Priority priority) {
                // The cast is unchecked, but the loader is registered for Bitmap to Bitmap, so the
                // model already is the data.
                return (Result) model;
            }

            @Override
            public String getId() {
                return "";
            }
        }
    }

    /**
     * Turns the passed-through Bitmap into a Glide Resource without decoding or scaling; width and
     * height are ignored.
     */
    class BitmapResourceDecoder implements ResourceDecoder<Bitmap, Bitmap> {
        private final BitmapPool bitmapPool;

        public BitmapResourceDecoder(Context context) {
            this(Glide.get(context).getBitmapPool());
        }

        public BitmapResourceDecoder(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @Override
        public Resource<Bitmap> decode(Bitmap source, int width, int height) {
            // Wrapping the bitmap with the pool lets Glide return it to the pool when the resource
            // is released.
            return BitmapResource.obtain(source, bitmapPool);
        }

        @Override
        public String getId() {
            // Fixed id that Glide folds into the cache key for results of this decoder.
            return "BitmapBitmapResourceDecoder";
        }
    }
}
