package com.selvivik.filemanger.ui.adaptor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.d.b.k;
import com.a.a.d.c.l;
import com.a.a.d.d.a.q;
import com.a.a.e_2;
import com.a.a.g_2;
import com.a.a.i_2;
import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.adaptor.viewholder.AppViewHolder;
import com.selvivik.filemanger.ui.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed apps or, in display mode 100, package archives from archiveFiles.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Configured in the constructor to take an in-memory Bitmap as its model, passing it through
     * unchanged.
     */
    e_2<Bitmap, Bitmap, Bitmap, Bitmap> glideBuilder;
    public List<ApplicationInfo> apps;
    ArrayList<AppItem> archiveFiles;
    public Context context;
    int displayMode = 0;

    /**
     * Row count always comes from applicationInfos. In mode 100, archiveFiles must hold at least
     * as many entries, since rows index it by position.
     */
    public AppListAdapter(Context context, List<ApplicationInfo> applicationInfos, int displayMode, ArrayList<AppItem> archiveFiles) {
        this.context = context;
        apps = applicationInfos;
        this.archiveFiles = archiveFiles;
        this.displayMode = displayMode;
        // ObjectLoader hands the Bitmap model straight through and BitmapResourceDecoder wraps it
        // with the bitmap pool. This lets an icon already read from an archive be shown without
        // decoding a file.
        glideBuilder = g_2.b(context)
                .a(new ObjectLoader(), Bitmap.class)
                .a(Bitmap.class)
                .a(Bitmap.class)
                .e(new BitmapResourceDecoder(context))
                .d(new com.a.a.d.d.c.c<Bitmap>(new q(context)))
                .b(new com.a.a.d.d.a.b_2());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        if (holder2 instanceof AppViewHolder) {
            AppViewHolder holder = (AppViewHolder) holder2;
            // 100 selects archive mode. Any other value shows installed apps.
            if (displayMode == 100) {
                final PackageManager pm = context.getPackageManager();
                final PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFiles.get(position).file.getAbsolutePath().toString(), 0);
                // sourceDir and publicSourceDir must point at the archive before loadIcon, so that
                // icon resources resolve from the uninstalled file.
                packageInfo.applicationInfo.sourceDir = archiveFiles.get(position).file.getAbsolutePath().toString();
                packageInfo.applicationInfo.publicSourceDir = archiveFiles.get(position).file.getAbsolutePath().toString();
                Bitmap icon = ((BitmapDrawable) packageInfo.applicationInfo.loadIcon(pm)).getBitmap();
                glideBuilder.g()
                        .b(icon)
                        .b(new com.a.a.i.c("android.resource://" + packageInfo.applicationInfo.packageName + "/" + packageInfo.applicationInfo.icon))
                        .b(R.mipmap.ic_launcher)
                        .a(holder.appImageView);
                holder.appTextView.setText("" + context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
            } else {
                ApplicationInfo applicationInfo = apps.get(position);
                holder.appTextView.setText("" + context.getPackageManager().getApplicationLabel(applicationInfo));
                g_2.b(context).a(Uri.parse("android.resource://" + applicationInfo.packageName + "/" + applicationInfo.icon))
                        .a(R.mipmap.ic_launcher)
                        .a(holder.appImageView);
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
    class ObjectLoader<Result, Source extends Result> implements l<Source, Result> {
        @Override
        public com.a.a.d.a.c<Result> a(Source model, int width, int height) {
            return new ObjectFetcher<>(model);
        }

        /**
         * Holds the model and returns it as the result. There is nothing to open, cancel or clean
         * up.
         */
        public class ObjectFetcher<Source, Result> implements com.a.a.d.a.c<Result> {
            private final Source model;

            public ObjectFetcher(Source model) {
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
                // Sound because ObjectLoader declares Source extends Result, so the model already
                // is a Result.
                return (Result) model;
            }

            @Override
            public String b() {
                return "";
            }
        }
    }

    /**
     * Wraps an existing Bitmap in a pool-backed resource instead of decoding anything. width and
     * height are ignored.
     */
    class BitmapResourceDecoder implements com.a.a.d.e<Bitmap, Bitmap> {
        private final com.a.a.d.b.a.c bitmapPool;

        public BitmapResourceDecoder(Context context) {
            this(g_2.a(context).a());
        }

        public BitmapResourceDecoder(com.a.a.d.b.a.c bitmapPool) {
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
