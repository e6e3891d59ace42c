/*
 * RecyclerView adapter that shows a thumbnail for each media store image id and reports clicks
 * along with the image's orientation. Binding a row starts a CollageThumbnailTask that loads a
 * MINI_KIND thumbnail in the background. If the row still belongs to that task, the task sets the
 * image on the row's collage view and tags the row "L" or "P" by comparing width and height. A
 * counter guarded by lock tracks pending loads; once it reaches 16, new tasks go to AsyncTask's
 * serial executor instead of the thread pool. onClick turns the row's id and tag into the
 * listener's position and id arguments.
 */
package com.meldeto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.apptech.labs.picmixfree.R;
import com.utility.AdRequestFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * CollageAdapter class used to populate a list of collage thumbnails. Each
 * item is tagged "L" for landscape or "P" for portrait images, which is
 * reported to the click listener.
 */

public final class CollageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Media store image ids; the entry at index i is shown in row i.
     */
    private final ArrayList<Integer> imageIds;
    private final Object lock = new Object();
    /**
     * Pending thumbnail loads, raised on each bind and lowered in onPostExecute only when a bitmap
     * was loaded.
     */
    private int loadingCount = 0;
    private AdapterView.OnItemClickListener listener;
    private Context context;

    public CollageAdapter(Context cntxt, AdapterView.OnItemClickListener onclickListener,
                          ArrayList<Integer> imageIds) {
        this.listener = onclickListener;
        this.imageIds = imageIds;
        this.context = cntxt;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageview_layout, parent, false);
        return new CollageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CollageViewHolder holder = (CollageViewHolder) viewHolder;
        synchronized (lock) {
            loadingCount = loadingCount + 1;
        }
        // Example: with 14 loads pending, this bind raises the count to 15 and the task runs on
        // the thread pool; with 15 pending, the count becomes 16 and execute() queues the task
        // serially.
        if (loadingCount < 16) {
            // Limit number of asynch task running
            new CollageThumbnailTask(holder, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
        } else {
            new CollageThumbnailTask(holder, this).execute(i);
        }
        // The row's id carries the adapter position so onClick can report it.
        holder.itemView.setId(i);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        // The position comes from the view id. The id argument is 1 for a landscape tag and 0 for
        // portrait, and also 0 for a row whose thumbnail has not loaded yet, because a null tag
        // fails equalsIgnoreCase.
        listener.onItemClick(null, view, view.getId(), "L".equalsIgnoreCase(tag) ? 1 : 0);
    }

    private final static class CollageThumbnailTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Weak so a pending task does not keep the adapter reachable; both callbacks skip their
         * work once the reference is cleared.
         */
        private final WeakReference<CollageAdapter> adapterRef;
        private final CollageViewHolder holder;
        private Bitmap bitmap;

        CollageThumbnailTask(CollageViewHolder holder, CollageAdapter adapter) {
            this.holder = holder;
            // The row's latest task; a rebound row ignores the results of its earlier ones.
            holder.collageImage.setTag(this);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (adapterRef.get() != null) {
                CollageAdapter adapter = adapterRef.get();
                bitmap = AdRequestFactory.loadThumbnail(adapter.context.getContentResolver(),
                        adapter.imageIds.get(params[0]), MediaStore.Images.Thumbnails.MINI_KIND);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void noArgument) {
            super.onPostExecute(noArgument);
            CollageAdapter adapter;
            // With the adapter gone there is nothing to update and no counter to lower.
            if(adapterRef.get()!=null) adapter = adapterRef.get();
            else return;
            if (bitmap != null) {
                // Identity check against the tag set in the constructor, so a stale task never
                // overwrites a rebound row.
                if (holder.collageImage.getTag() == this) {
                    holder.collageImage.setImageBitmap(bitmap);
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        // Landscape Collage Image
                        holder.itemView.setTag("L");
                    } else {
                        // Portrait Collage image
                        holder.itemView.setTag("P");
                    }
                }
                synchronized (adapter.lock) {
                    adapter.loadingCount--;
                }
            }
        }
    }

    public final class CollageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView collageImage;
        public View itemView;

        public CollageViewHolder(View v) {
            super(v);
            itemView = v;
            image = (ImageView) itemView.findViewById(R.id.imageview_image);
            collageImage = (ImageView) itemView.findViewById(R.id.imageview_collage);
            image.setVisibility(View.GONE);
            collageImage.setVisibility(View.VISIBLE);
        }
    }
}
