/*
 * BaseAdapter for a grid of folders that shows each FolderItem's name and loads its cover
 * thumbnail in the background. getView reuses cells through FolderGridViewHolder, resets a reused
 * cover to the folder drawable, and then starts a ThumbnailTask with the folder's coverId. Each
 * task tags its ImageView with itself, so only the most recent task for a cell sets the bitmap. A
 * counter guarded by lock counts pending loads and sends tasks to AsyncTask's serial executor once
 * it reaches 16.
 */
package com.meldeto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptech.labs.picmixfree.R;
import com.model.folder.FolderItem;
import com.utility.AdRequestFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * FolderGridAdapter class used to populate a grid of folders, each with its
 * name and a cover thumbnail.
 */

public final class FolderGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final Object lock = new Object();
    private int loadingCount = 0;
    /**
     * May be null, in which case getCount reports an empty grid.
     */
    private ArrayList<FolderItem> folders;

    public FolderGridAdapter(Context context, ArrayList<FolderItem> folders) {
        super();
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        if (folders != null)
            return folders.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items have no distinct ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderGridViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.foldergriditem, parent, false);
            holder = new FolderGridViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.foldernameMain);
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.folderImageMain);
            convertView.setTag(holder);
        } else {
            holder = (FolderGridViewHolder) convertView.getTag();
            // Without this reset, a reused cell would keep showing the previous folder's cover
            // until the new load finishes.
            holder.cover.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.folder));
        }
        holder.name.setText(folders.get(position).name);

        synchronized (lock) {
            loadingCount = loadingCount + 1;
        }
        int coverId = folders.get(position).coverId;
        // Example: with 15 loads pending, this bind raises the count to 16 and execute() queues
        // the task. The task does not read the position it is given; it loads by coverId.
        if (loadingCount < 16) {
            // Limiting maximum number of asynchronous tasks to run in parallel
            new ThumbnailTask(holder.cover, coverId, this).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
        }else new ThumbnailTask(holder.cover, coverId, this).execute( position);
        return convertView;
    }

    private final static class ThumbnailTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ImageView> imageRef;
        private final int coverId;
        /**
         * Weak references let the view and the adapter be collected while a load is still running.
         */
        private final WeakReference<FolderGridAdapter> adapterRef;
        private Bitmap bitmap;

        ThumbnailTask(ImageView imageView, int coverId, FolderGridAdapter adapter) {
            this.imageRef = new WeakReference<>(imageView);
            // The view's latest task; a reused cell ignores the results of its earlier ones.
            imageView.setTag(this);
            this.coverId = coverId;
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if ((imageRef.get() != null) && (adapterRef.get() != null)) {
                FolderGridAdapter adapter = adapterRef.get();
                bitmap = AdRequestFactory.loadThumbnail(adapter.context.getContentResolver(),
                        coverId, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void noargument) {
            super.onPostExecute(noargument);
            if ((imageRef.get()!=null)&&(adapterRef.get()!=null)) {
                FolderGridAdapter adapter = adapterRef.get();
                // Only the task currently tagged on the view may set its bitmap; earlier tasks for
                // a reused cell are ignored.
                if (imageRef.get().getTag() == this)
                    imageRef.get().setImageBitmap(bitmap);
                // The count is lowered only while both the view and the adapter are still
                // reachable.
                synchronized (adapter.lock) {
                    adapter.loadingCount--;
                }
            }
        }
    }

    static final class FolderGridViewHolder {
        TextView name;
        ImageView cover;
    }
}
