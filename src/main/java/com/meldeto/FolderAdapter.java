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
 * FolderAdapter class used to populate a list of folders, each with its
 * name, image count and a cover thumbnail.
 */

public final class FolderAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<FolderItem> folders;
    private final Context context;
    private final Object lock = new Object();
    private int loadingCount = 0;

    public FolderAdapter(ArrayList<FolderItem> folders, Context context) {
        super();
        this.folders = folders;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        // folders must be non-null, since its size is read directly.
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.folder_list_layout, parent, false);
            holder = new FolderViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.foldernametext);
            holder.imageCount = (TextView) convertView
                    .findViewById(R.id.imagecounttext);
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.folderimage);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
            // A recycled row still shows the previous folder's cover, so it gets the placeholder
            // until the new thumbnail arrives.
            holder.cover.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.folder));
        }
        holder.name.setText(folders.get(position).name);
        // The count is passed twice: once to choose the plural form, once as the format argument.
        holder.imageCount.setText(context.getResources().getQuantityString(
                R.plurals.images, folders.get(position).imageCount,
                folders.get(position).imageCount));

        // loadingCount counts loads started and not yet finished; onPostExecute lowers it under
        // the same lock.
        synchronized (lock) {
            loadingCount = loadingCount + 1;
        }
        // Limit maximum number of asynch task to run in parallel
        if (loadingCount < 16) {
            // Below 16 pending loads, tasks run in parallel on the thread pool; from 16 on,
            // execute() queues them on AsyncTask's serial executor. The task receives the folder's
            // coverId, the id handed to loadThumbnail.
            new ThumbnailTask(holder.cover, folders.get(position).coverId, this).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
        }else
            new ThumbnailTask(holder.cover, folders.get(position).coverId, this).execute(position);
        return convertView;
    }

    static final class FolderViewHolder {
        TextView name;
        TextView imageCount;
        ImageView cover;
    }

    /**
     * Loads one cover thumbnail off the UI thread. Weak references let the row view and adapter be
     * collected while a load is pending; if either is gone, nothing is loaded or shown.
     */
    private final static class ThumbnailTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<FolderAdapter> adapterRef;
        private final int coverId;
        private Bitmap bitmap;

        ThumbnailTask(ImageView imageView, int coverId, FolderAdapter adapter) {
            this.imageRef = new WeakReference<>(imageView);
            // The view's latest task; a recycled row ignores the results of its earlier ones.
            imageView.setTag(this);
            this.coverId = coverId;
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if ((imageRef.get() != null) && (adapterRef.get() != null))
                // load the folder's cover thumbnail in the background
                bitmap = AdRequestFactory.loadThumbnail(adapterRef.get().context.getContentResolver(),
                        coverId, MediaStore.Images.Thumbnails.MICRO_KIND);
            return null;
        }

        @Override
        protected void onPostExecute(Void noargument) {
            super.onPostExecute(noargument);
            if((imageRef.get()!=null)&&(adapterRef.get()!=null)) {
                FolderAdapter adapter = adapterRef.get();
                if (imageRef.get().getTag() == this)
                    imageRef.get().setImageBitmap(bitmap);
                // decrement the count by 1 so that other task can be run in parallel if needed
                synchronized (adapter.lock) {
                    adapter.loadingCount--;
                }
            }
        }
    }
}
