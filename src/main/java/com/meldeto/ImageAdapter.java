/*
 * BaseAdapter that shows a thumbnail for each media store image id, either in the layout's normal
 * image view or, in collage mode, in its second collage view. getView reuses rows, resets a reused
 * image to the placeholder icon, sets the ids used later to match results, and starts an
 * ImageThumbnailTask for the row. The task loads a MINI_KIND thumbnail in collage mode and the
 * smaller MICRO_KIND one otherwise, and sets it only if the target view's id still equals the
 * task's position. Pending loads are counted under lock; from 16 on, tasks are queued on
 * AsyncTask's serial executor.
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

import com.apptech.labs.picmixfree.R;
import com.utility.AdRequestFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * ImageAdapter class used to populate a list of image thumbnails from their
 * media store ids.
 */

public final class ImageAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<Integer> imageIds;
    private final Context context;
    private final int thumbSize;
    private final Object lock = new Object();
    /**
     * Selects both the view that receives the thumbnail and the thumbnail kind the task loads.
     */
    private boolean collageMode = false; // Whether in collage mode or normal mode
    private int loadingCount = 0;

    public ImageAdapter(Context context, ArrayList<Integer> imageIds) {
        super();
        this.imageIds = imageIds;
        this.context = context;
        thumbSize = (int) AdRequestFactory.dpToPx(5, context);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object getItem(int position) {
        return imageIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.imageview_layout, parent, false);
            holder = new ImageViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageview_image);
            holder.collage = (ImageView) convertView.findViewById(R.id.imageview_collage);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
            holder.image.setImageBitmap(null);
            holder.image.setImageDrawable(context.getResources().
                    getDrawable(R.drawable.ic_action_picture));
        }
        // The row view's id is the image's media store id, not its position.
        convertView.setId(imageIds.get(position));
        ImageView thumbView;
        if (!collageMode) {
            thumbView = holder.image;
            // The image view's id is the position, which onPostExecute compares against to drop
            // results meant for an earlier binding of this recycled view.
            thumbView.setId(position);
        } else {
            thumbView = holder.collage;
            // Collage mode hides the normal image and shows the collage view in its place.
            holder.image.setVisibility(View.GONE);
            thumbView.setVisibility(View.VISIBLE);
        }
        synchronized (lock) {
            loadingCount = loadingCount + 1;
        }
        // Example: with 15 loads pending, this bind makes the count 16 and the task goes to the
        // serial executor; with fewer pending, it runs on the thread pool.
        if (loadingCount < 16) {
            // Limit maximum number of asynch task to run in parallel
            new ImageThumbnailTask(thumbView, this).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
        }else new ImageThumbnailTask(thumbView, this).execute(position);
        return convertView;
    }

    private final static class ImageThumbnailTask extends AsyncTask<Integer, Void, Void> {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<ImageAdapter> adapterRef;
        /**
         * Copied from params in doInBackground and compared with the view's id in onPostExecute.
         */
        private int position;
        private Bitmap bitmap;

        public ImageThumbnailTask(ImageView imageView, ImageAdapter adapter) {
            this.imageRef = new WeakReference<>(imageView);
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if ((imageRef.get() != null) && (adapterRef.get() != null)) {
                ImageAdapter adapter = adapterRef.get();
                position = params[0];
                if (adapter.collageMode)
                    bitmap = AdRequestFactory.loadThumbnail(adapter.context.getContentResolver(),
                            adapter.imageIds.get(params[0]), MediaStore.Images.Thumbnails.MINI_KIND);
                else
                    // load micro thumbnail for performance improvement
                    bitmap = AdRequestFactory.loadThumbnail(adapter.context.getContentResolver(),
                            adapter.imageIds.get(params[0]), MediaStore.Images.Thumbnails.MICRO_KIND);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if ((imageRef.get() != null) && (adapterRef.get() != null)) {
                ImageAdapter adapter = adapterRef.get();
                // Example: a view bound to position 3 and then rebound to position 40 has id 40,
                // so the late task for position 3 leaves it untouched.
                if (position == imageRef.get().getId())
                    // Check if position matching then only update UI
                    imageRef.get().setImageBitmap(bitmap);
                // The count is lowered whether or not the bitmap was applied, provided the view
                // and the adapter are still reachable.
                synchronized (adapter.lock) {
                    adapter.loadingCount--;
                }
            }
        }
    }

    final static class ImageViewHolder {
        ImageView image;
        ImageView collage;
    }
}
