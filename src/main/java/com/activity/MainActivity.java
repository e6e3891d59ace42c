/*
 * Starts the home screen: a two-page folder pager, a strip of saved collages and, on a fresh
 * start, the rate prompt. ScanTask runs on each onCreate and writes the "filelist" and
 * "folderlist" entries that the folder screens read back; collageIdle is false while it runs. A
 * local "stop" broadcast is answered with "start" at once when no scan runs, or else once the scan
 * ends. Saved collages are re-queried on each onResume; tapping one opens the editor, and tapping
 * a folder opens BrowseImagesActivity.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.apptech.labs.picmixfree.R;
import com.dialog.InitializingDialog;
import com.jalnevex.Optional;
import com.jalnevex.RateConfig;
import com.jalnevex.action.DialogAction;
import com.jalnevex.action.RateAction;
import com.jalnevex.dialog.FeedbackDialog;
import com.jalnevex.dialog.RateLaterDialog;
import com.jalnevex.dialog.RateStoreDialog;
import com.jalnevex.handler.ActionPairHandler;
import com.jalnevex.handler.EmailFeedbackHandler;
import com.jalnevex.handler.ThreeWayClickHandler;
import com.meldeto.CollageAdapter;
import com.meldeto.TabPagerAdapter;
import com.model.folder.FolderItem;
import com.model.gallery.ImageBucket;
import com.notification.NotificationHelper;
import com.sellerix.MainGridFragment;
import com.utility.LaunchRateListener;
import com.utility.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Launcher screen: scans the device's photos into folders, shows them as a grid and as a list,
 * and lists the saved collages.
 */
public class MainActivity extends BaseActivity implements
		MainGridFragment.FolderSelectionListener, AdapterView.OnItemClickListener {
	/**
	 * False while a scan of the media store runs; the editor waits for "start" until then.
	 */
	public static boolean collageIdle = true;
	private ViewPager viewPager;
	private RecyclerView collageList;
	/**
	 * Paths of the saved collages, index for index with the ids handed to CollageAdapter;
	 * onItemClick looks up the tapped position here.
	 */
	private ArrayList<String> collagePaths = new ArrayList<String>();
	/**
	 * Set when "stop" arrives mid-scan, so that onPostExecute sends the deferred "start".
	 */
	private boolean startRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), 2));
		collageList = (RecyclerView) findViewById(R.id.collageList);
		collageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		// The receiver is registered before the scan starts, so a "stop" that arrives during the
		// scan is caught and deferred.
		LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("stop"));
		new ScanTask().execute();
		// The prompt runs only on a fresh start, so re-creation after a configuration change such
		// as rotation does not prompt again.
		if (savedInstanceState == null) {
			showRatePrompt();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queried on every return to this screen so that a collage saved elsewhere shows up.
		loadSavedCollages();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	/**
	 * Lists the images of the MyCollage folder, newest first.
	 */
	private void loadSavedCollages() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		collagePaths = new ArrayList<String>();
		// DATE_ADDED has one-second steps, so _ID breaks ties and keeps the newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { "MyCollage" },
				MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
				collagePaths.add(cursor.getString(1));
			}
			cursor.close();
		}
		collageList.setAdapter(new CollageAdapter(this, this, ids));
	}

	/**
	 * Opens a saved collage in the editor; id is 1 for a landscape collage, 0 for portrait.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CollageEditorActivity.class);
		intent.putExtra("edit", true);
		intent.putExtra("Editfilepath", collagePaths.get(position));
		intent.putExtra("Orientation", (int) id);
		startActivity(intent);
	}

	@Override
	public void onFolderSelected(int position) {
		ArrayList<FolderItem> folders = (ArrayList<FolderItem>) PrefStore.getInstance(this)
				.readObject("folderlist");
		// The stored list can be missing before the first scan finishes, or shorter than the
		// position passed in; either way the tap is ignored.
		if (folders == null || position >= folders.size()) {
			return;
		}
		Intent intent = new Intent(this, BrowseImagesActivity.class);
		intent.putExtra("FolderName", folders.get(position).name);
		startActivity(intent);
	}

	/**
	 * Shows the rate prompt once the app has been started often enough.
	 */
	private void showRatePrompt() {
		final LaunchRateListener listener = new LaunchRateListener(this);
		// Chosen from the store dialog: opens the app's store page, then reports the choice
		// through onNeverClicked.
		RateAction storeAction = new RateAction() {
			@Override
			public void show(Context context, android.app.FragmentManager fragmentManager) {
				NotificationHelper.openPlayStore("market://details?id=" + context.getPackageName(), context);
				listener.onNeverClicked();
			}
		};
		RateAction feedbackAction = new DialogAction(new EmailFeedbackHandler(listener,
				getString(R.string.feedback_email_address), null), FeedbackDialog.class, "feedback");
		RateAction rateAction = new DialogAction(new ActionPairHandler(storeAction, feedbackAction),
				RateStoreDialog.class, "rate_store");
		// The dialogs chain outward. The "rate" dialog's three-way handler leads to the store
		// dialog, whose pair handler opens either the store or the feedback email dialog. The
		// minimum launch count comes from the listener.
		RateConfig config = new RateConfig(listener, new Optional<Integer>(),
				new Optional<Integer>(listener.getMinLaunches()),
				new DialogAction(new ThreeWayClickHandler(listener, rateAction), RateLaterDialog.class, "rate"));
		// The prompt shows only when the listener is enabled and the launch count has reached that
		// minimum.
		if (listener.isEnabled() && listener.getLaunchCount() >= config.minLaunches.value) {
			config.action.show(this, getFragmentManager());
		}
	}

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Outside a scan "start" is sent at once; during one, the request waits for
			// onPostExecute.
			if (collageIdle) {
				sendStart();
			} else {
				startRequested = true;
			}
		}
	};

	private void sendStart() {
		// The flag is cleared before sending, so a deferred start goes out only once.
		startRequested = false;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start"));
	}

	/**
	 * Groups the media store's images by folder and stores them as "filelist" and "folderlist".
	 */
	final class ScanTask extends AsyncTask<Void, Void, Void> {
		private InitializingDialog dialog;

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before the background work, so any "stop" from now on is
			// deferred.
			collageIdle = false;
			dialog = new InitializingDialog();
			dialog.show(getFragmentManager(), "initializing");
		}

		@Override
		protected Void doInBackground(Void... params) {
			HashMap<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();
			ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				// Rows come newest first. The first row of each folder name therefore makes that
				// folder's newest image its cover, and folders are listed in order of their newest
				// image.
				while (cursor.moveToNext()) {
					String name = cursor.getString(2);
					ImageBucket bucket = buckets.get(name);
					if (bucket == null) {
						bucket = new ImageBucket();
						buckets.put(name, bucket);
						FolderItem folder = new FolderItem();
						folder.name = name;
						folder.coverId = cursor.getInt(0);
						folders.add(folder);
					}
					// images and imagePaths grow together, keeping each id and its path at the
					// same index.
					bucket.images.add(cursor.getInt(0));
					bucket.imagePaths.add(cursor.getString(1));
				}
				cursor.close();
			}
			for (FolderItem folder : folders) {
				// Counts are filled in after the pass, once every image of each folder has been
				// added.
				folder.imageCount = buckets.get(folder.name).images.size();
			}
			PrefStore.getInstance(MainActivity.this).writeObject("filelist", buckets);
			PrefStore.getInstance(MainActivity.this).writeObject("folderlist", folders);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared on the UI thread before the deferred start is sent, so later "stop"
			// broadcasts are answered directly.
			collageIdle = true;
			// A finishing activity skips the UI updates, since its dialog and pager may already be
			// going away.
			if (!isFinishing()) {
				dialog.dismissAllowingStateLoss();
				// Tells the pager its data changed now that the stored lists are written.
				viewPager.getAdapter().notifyDataSetChanged();
			}
			if (startRequested) {
				sendStart();
			}
		}
	}
}
