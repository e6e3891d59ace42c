/*
 * Runs an interactive collage editor. It reads image paths and media ids from the launching
 * intent, then builds or loads a collage on a background AsyncTask and shows the resulting bitmap
 * in an ImageView. Touches are mapped into collage coordinates: a drag moves an image inside its
 * region, a pinch resizes it, and releasing over another image swaps the two. The menu can enter a
 * remove mode with delete buttons, open a picker to add images, and save, share or set the bitmap
 * as wallpaper. filePaths and imageIds are kept parallel throughout, and keepData decides whether
 * onDestroy clears the collage state.
 */
package com.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptech.labs.picmixfree.R;
import com.utility.AdRequestFactory;
import com.utility.CollageConfig;
import com.utility.ExceptionLogger;
import com.utility.ModePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import siso.AutoCollage.Collage;

public class CollageEditorActivity extends BaseActivity implements
		View.OnTouchListener {
	ImageView collageView;
	private RelativeLayout mainLayout;
	private ArrayList<Integer> imageIds;
	private ImageView overlayView;
	/**
	 * Index of the image region found under the finger at ACTION_DOWN, or -1 when
	 * getImageIndexForPoint found none there.
	 */
	private int touchedImageIndex = -1;
	private Collage collage;
	/**
	 * CollageLoadTask checks isAddMode before isEditMode, so an add load wins when both are true.
	 */
	private Boolean isEditMode = false, isAddMode = false;
	/**
	 * filePaths and imageIds are parallel: position i of each describes the same picture, so every
	 * reorder or append must touch both. addedFilePaths holds only the latest batch returned by
	 * the picker.
	 */
	ArrayList<String> filePaths, addedFilePaths;
	private String editFilePath;

	/**
	 * Last touch point in view pixels; it advances on each drag step so the next delta is measured
	 * from it.
	 */
	private float touchStartX, touchStartY;
	private int touchMode = TouchMode.IDLE;
	/**
	 * Integer states for the gesture machine in onTouch: IDLE between gestures, DRAG while moving
	 * an image in its own region, PREVIEW while a thumbnail follows the finger over another image,
	 * and PINCH while two fingers resize.
	 */
	static final class TouchMode {
		public final static int IDLE = 1;
		public final static int DRAG = 2;
		public final static int PREVIEW = 3;
		public final static int PINCH = 4;
		private final static int[] ALL = { IDLE, DRAG, PREVIEW, PINCH };

		protected TouchMode() {
		}
	}

	/**
	 * Pointer distance at the last applied resize step; changes of 10 pixels or less are measured
	 * against it until they add up.
	 */
	private float lastPinchDistance;
	/**
	 * Ids passed to showDialog and removeDialog; each one selects the progress text in
	 * onCreateDialog.
	 */
	private final int DIALOG_ADD = 1, DIALOG_LOAD = 2, DIALOG_CREATE = 3;
	private Dialog progressDialog;
	private Boolean isRemoveMode = false;
	/**
	 * Set around each collage update in onTouch; onTouch returns at once while it is true.
	 */
	private Boolean isBusy = false;
	/**
	 * Rotation value from the intent's "Orientation" extra; Surface.ROTATION_90 selects the
	 * landscape layout, and any other value selects the portrait one.
	 */
	private int orientationMode;
	/**
	 * Set true just before another screen is started from the menu, so onDestroy keeps the collage
	 * and lists; onResume resets it.
	 */
	private boolean keepData;
	/**
	 * Stops the "start" broadcast from launching a second CollageLoadTask after a load has begun.
	 */
	private boolean isLoading;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orientationMode = getIntent().getExtras().getInt("Orientation");
		int deviceOrientationMode = getResources().getConfiguration().orientation;
		if (orientationMode == Surface.ROTATION_90) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.collageeditorlayoutlandscape);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.collageeditorlayoutportrait);
		}

		// Configuration uses ORIENTATION_PORTRAIT = 1 and ORIENTATION_LANDSCAPE = 2, while
		// ROTATION_0 = 0 and ROTATION_90 = 1, so adding 1 gives the expected configuration. For
		// example, ROTATION_90 gives 2, landscape. If the device does not match yet, the activity
		// is recreated and the rest of the setup waits for the new instance.
		if (deviceOrientationMode != (orientationMode + 1)) {
			recreate();
		} else {
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().show();
			}

			mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
			helpLayout = (LinearLayout) findViewById(R.id.helplayout);
			helpLayout.setOnTouchListener(this);
			overlayView = (ImageView) findViewById(R.id.imageoverlayView);
			collageView = (ImageView) findViewById(R.id.collageEditorView);
			collageView.setOnTouchListener(this);
			supportInvalidateOptionsMenu();

			// On a restart with saved state, the bitmap from Collage.getInstance() is reused and
			// the lists come from the bundle. The background load is skipped, but only while that
			// bitmap exists and is not recycled.
			if (savedInstanceState != null) {
				collage = Collage.getInstance();
				if (collage != null && collage.getOutputBitmap() != null
						&& !collage.getOutputBitmap().isRecycled()) {
					collageView.setImageBitmap(collage.getOutputBitmap());
					filePaths = savedInstanceState
							.getStringArrayList("filepath");
					addedFilePaths = savedInstanceState
							.getStringArrayList("Addfilepath");
					imageIds = savedInstanceState
							.getIntegerArrayList("ImageIds");
					// Returning here also skips registering the "start" receiver and starting a
					// load.
					return;
				}
			}

			// A malformed intent is logged rather than thrown, and the lists may then stay null.
			try {
				isEditMode = getIntent().getExtras().getBoolean("edit", false);
				editFilePath = getIntent().getExtras().getString("Editfilepath");
				filePaths = getIntent().getExtras()
						.getStringArrayList("filepath");
				imageIds = getIntent().getExtras().getIntegerArrayList(
						"ImageIds");
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}

			// The progress dialog is shown in both branches, but the task starts here only when
			// MainActivity.collageIdle is true. Otherwise the "start" broadcast handled by
			// receiver starts it later. Edit mode loads editFilePath, and any other case creates a
			// new collage from filePaths.
			if (isEditMode) {
				showDialog(DIALOG_LOAD);
				if (MainActivity.collageIdle) {
					isLoading = true;
					new CollageLoadTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			} else {
				showDialog(DIALOG_CREATE);
				if (MainActivity.collageIdle) {
					isLoading = true;
					new CollageLoadTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			}

			// The receiver registered here is unregistered in onDestroy.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
					new IntentFilter("start"));
			Intent i = new Intent("stop");
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The collage and lists are cleared only when keepData is false; opening the add picker or
		// the effects screen sets it, so the state survives those trips.
		if (!keepData) {
			if (collage != null) {
				collage.clear();
				collage = null;
			}
			// Delete buttons live in mainLayout only in remove mode, so its views are removed only
			// then.
			if (isRemoveMode && mainLayout != null) {
				mainLayout.removeAllViews();
			}
			if (filePaths != null) {
				filePaths.clear();
			}
			if (imageIds != null) {
				imageIds.clear();
			}
			if (addedFilePaths != null) {
				addedFilePaths.clear();
			}
			keepData = false;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Null or empty lists are not written, so on restore the matching getters return null.
		if (filePaths != null && filePaths.size() > 0) {
			outState.putStringArrayList("filepath", filePaths);
		}
		if (addedFilePaths != null && addedFilePaths.size() > 0) {
			outState.putStringArrayList("Addfilepath", addedFilePaths);
		}
		if (imageIds != null && imageIds.size() > 0) {
			outState.putIntegerArrayList("ImageIds", imageIds);
		}
		super.onSaveInstanceState(outState);
	}

	View moreSettingsHelpView;
	LinearLayout helpLayout;

	@SuppressWarnings("deprecation")
	final class CollageLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders these two, so the
		 * value set in the background is seen on the UI thread.
		 */
		private boolean loadSucceeded = false;

		@Override
		protected Void doInBackground(Void... params) {
			// Add mode extends the instance from Collage.getInstance() with only the newly picked
			// paths, because onActivityResult has already appended them to filePaths.
			if (isAddMode) {
				collage = Collage.getInstance();
				loadSucceeded = collage.addImage(addedFilePaths);
			} else if (isEditMode) {
				collage = new Collage(CollageEditorActivity.this);
				loadSucceeded = collage.loadCollage(editFilePath);
			} else {
				collage = new Collage(CollageEditorActivity.this);
				// Create mode sets a fixed output size from CollageConfig in 32-bit ARGB and turns
				// on blending, face detection, media database use and random placement before
				// create().
				collage.setConfig(CollageConfig.width, CollageConfig.height,
						Collage.PixelFormat.ARGB_8888);
				collage.setBlendingEnabled(true);

				collage.setFaceDetectionEnabled(true);

				collage.setMediaDBUsageEnabled(true);

				collage.setRandomPlacementEnabled(true);

				// When pickIndex returns n >= 0, the entries at n and n + 1 trade places in both
				// lists; for example, n = 1 swaps the second and third pictures, so the lists stay
				// aligned. A negative result keeps the order, and n + 1 must be a valid index in
				// both lists.
				int smallIndex = AdRequestFactory.pickIndex(filePaths.size() - 1);

				if (smallIndex >= 0) {
					Collections.swap(filePaths, smallIndex, smallIndex + 1);
					Collections.swap(imageIds, smallIndex, smallIndex + 1);
				}

				loadSucceeded = collage.create(filePaths);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// UI work is skipped once the activity is finishing.
			if (!CollageEditorActivity.this.isFinishing()) {
				// Removes whichever progress dialog was shown for the mode this task ran in.
				if (isAddMode)
					removeDialog(DIALOG_ADD);
				else if (isEditMode)
					removeDialog(DIALOG_LOAD);
				else
					removeDialog(DIALOG_CREATE);
				// Re-reads Collage.getInstance() so that, in every mode, the field refers to the
				// instance the UI will use.
				collage = Collage.getInstance();

				if (loadSucceeded && collage != null) {
					collageView.setImageBitmap(collage.getOutputBitmap());
					// A loaded collage carries its own image paths. The lists are rebuilt from
					// them so that thumbnail previews and saved state match that collage.
					if (isEditMode && collage.getAllImageROI() != null) {
						String files[] = collage.getAllImageROI()
								.getAllImagePath();
						imageIds = new ArrayList<Integer>();
						filePaths = new ArrayList<String>();
						AdRequestFactory.collectImageInfo(files, CollageEditorActivity.this, filePaths,
								imageIds);
					}
					// Waits for layout before showing help views; the listener removes itself, so
					// it runs once per load.
					collageView.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {

										@Override
										public void onGlobalLayout() {
											collageView
													.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);
											// A stored -1 (the default) means the edit help was
											// never dismissed; onTouch stores 1 when it is.
											int value = (int) ModePrefs
													.getLong(CollageEditorActivity.this,
															"com.mmt.mixed_data_file",
															"app_help_edit",
															-1L);
											if (value == -1) {
												helpLayout
														.setVisibility(View.VISIBLE);
											}

											Boolean isInfoShown = getSharedPreferences(
													"com.mmt.mixed_data_file",
													Context.MODE_PRIVATE)
													.getBoolean(
															"app_info_shown",
															false);
											if (!isInfoShown) {
												try {
													// After inflate() the stub is replaced in the
													// hierarchy, so findViewById returns null on later
													// passes and the helper is inflated at most once.
													ViewStub stub = (ViewStub) findViewById(R.id.more_settings_help);
													if (stub != null) {
														moreSettingsHelpView = stub
																.inflate();
														ImageView arrow = (ImageView) moreSettingsHelpView
																.findViewById(R.id.triangle);
														arrow.setColorFilter(Color.BLACK);
														View v = moreSettingsHelpView
																.findViewById(R.id.close_helper);
														v.setOnTouchListener(new View.OnTouchListener() {

															@Override
															public boolean onTouch(
																	View v,
																	MotionEvent event) {
																moreSettingsHelpView
																		.setVisibility(View.GONE);
																// Records the helper as seen so later sessions skip
																// it; returning false leaves the touch unconsumed.
																ModePrefs
																		.setFlag(CollageEditorActivity.this,
																				"com.mmt.mixed_data_file",
																				"app_info_shown");
																return false;
															}
														});

													}
												} catch (Exception ex) {
													ExceptionLogger.log(ex);
												}
											}
										}
									});

				} else {
					// A failed load ends the activity after a toast; edit failures use a separate
					// message and a longer toast.
					if (isEditMode) {
						Toast.makeText(
								CollageEditorActivity.this,
								getString(R.string.ERROR_MSG_COLLAGE_EDIT_FAILURE),
								Toast.LENGTH_LONG).show();
						CollageEditorActivity.this.finish();
					} else {
						Toast.makeText(CollageEditorActivity.this,
								getString(R.string.ERROR_MSG_COLLAGE_FAILURE),
								Toast.LENGTH_SHORT).show();
						CollageEditorActivity.this.finish();
					}
				}
			}
		}
	}

	/**
	 * Serves both the help overlay and the collage view, and returns true for every event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tapping the help overlay hides it and stores 1 under "app_help_edit", which stops the
		// layout callback from showing it again.
		if (v.getId() == R.id.helplayout) {
			v.setVisibility(View.GONE);
			ModePrefs.putLong(CollageEditorActivity.this,
					"com.mmt.mixed_data_file", "app_help_edit", 1L);
			return true;
		}
		// Input is ignored until a collage exists, and while an update is running.
		if (collage == null)
			return true;

		if (isBusy)
			return true;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();

			// Touches arrive in view pixels but regions are in collage pixels, so each axis is
			// scaled by collage size over view size. For example, a 1200-wide collage in a
			// 600-wide view gives 2, so x = 150 becomes 300.
			float scaleX = collage.getCollageWidth()
					/ (float) collageView.getWidth();
			float scaleY = collage.getCollageHeight()
					/ (float) collageView.getHeight();

			x *= scaleX;
			y *= scaleY;

			touchedImageIndex = collage.getImageIndexForPoint(x, y);
			// The unscaled start point is kept because drag deltas are measured in view pixels.
			touchStartX = event.getX();
			touchStartY = event.getY();

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger switches to PINCH only when the two pointers are more than 10 pixels
			// apart.
			lastPinchDistance = getPinchDistance(event);
			if (lastPinchDistance > 10f) {
				touchMode = TouchMode.PINCH;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// Outside PINCH, the region now under the finger is compared with the region found at
			// ACTION_DOWN.
			if (touchMode != TouchMode.PINCH) {
				x = event.getX();
				y = event.getY();
				scaleX = collage.getCollageWidth()
						/ (float) collageView.getWidth();
				scaleY = collage.getCollageHeight()
						/ (float) collageView.getHeight();

				int currentTouchedImageIndex = collage.getImageIndexForPoint(x
						* scaleX, y * scaleY);
				// The finger has left its starting image, so a thumbnail follows it. The thumbnail
				// is loaded only on the first move into PREVIEW, and only when imageIds is not
				// null. The position AdRequestFactory.indexOf returns for the path in filePaths
				// picks the id from imageIds.
				if (touchedImageIndex != -1
						&& currentTouchedImageIndex != touchedImageIndex) {

					if (touchMode != TouchMode.PREVIEW) {
						try {
							String path = collage.getAllImageROI()
									.getImageFilePath(touchedImageIndex);
							if (imageIds != null) {
								int index = AdRequestFactory.indexOf(filePaths, path);
								int id = imageIds.get(index);
								Bitmap bmp = AdRequestFactory.loadThumbnail(
										getContentResolver(), id, 1);
								overlayView.setVisibility(View.VISIBLE);
								overlayView.setImageBitmap(bmp);
							}
						} catch (Exception ex) {
							ExceptionLogger.log(ex);
						}

					}
					touchMode = TouchMode.PREVIEW;
					// Centers the overlay on the finger by subtracting half its width and height.
					overlayView.setX(event.getX() - overlayView.getWidth() / 2);
					overlayView.setY(event.getY()
							- overlayView.getHeight() / 2);

				} else { // drag ROI

					// Each delta is the previous point minus the current one, so moving from x =
					// 100 to x = 105 passes dx = -5. The start point then advances, so each move
					// applies only its own step.
					int dx = (int) (touchStartX - x);
					int dy = (int) (touchStartY - y);
					touchStartX = x;
					touchStartY = y;

					overlayView.setVisibility(View.GONE);
					touchMode = TouchMode.DRAG;
					isBusy = true;

					collage.translateROI(touchedImageIndex, dx, dy);
					collageView.setImageBitmap(collage.getOutputBitmap());
					isBusy = false;
				}
				// Both branches break, so a move never falls through into ACTION_POINTER_UP.
				break;
			} else { // pinch to resize ROI
				float newPinchDistance = getPinchDistance(event);
				// Only changes above 10 pixels resize, and smaller ones leave lastPinchDistance
				// unchanged so they accumulate. Spreading the fingers from 200 to 215 passes -1,
				// and closing them to 185 passes 1.
				if (Math.abs(newPinchDistance - lastPinchDistance) > 10f) {
					isBusy = true;
					if (newPinchDistance < lastPinchDistance) {
						collage.resizeROI(touchedImageIndex, 1);
					} else {
						collage.resizeROI(touchedImageIndex, -1);
					}
					lastPinchDistance = newPinchDistance;

					collageView.setImageBitmap(collage.getOutputBitmap());
					isBusy = false;
				}
				break;
			}

		case MotionEvent.ACTION_POINTER_UP:
			// Returns to IDLE 200 ms after a pointer lifts; until then, the current mode still
			// governs moves and the final ACTION_UP.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					touchMode = TouchMode.IDLE;
				}
			}, 200L);
			break;

		case MotionEvent.ACTION_UP:
			// After a pinch, lifting never swaps. Otherwise, releasing over a different valid
			// region swaps the two images, and the preview overlay is hidden.
			if (touchMode != TouchMode.PINCH) {
				x = event.getX();
				y = event.getY();
				scaleX = collage.getCollageWidth()
						/ (float) collageView.getWidth();
				scaleY = collage.getCollageHeight()
						/ (float) collageView.getHeight();
				x *= scaleX;
				y *= scaleY;

				int currentTouchedImageIndex = collage.getImageIndexForPoint(x,
						y);
				overlayView.setVisibility(View.GONE);
				if (touchedImageIndex != -1
						&& currentTouchedImageIndex != -1
						&& currentTouchedImageIndex != touchedImageIndex) { // swap
																			// ROI
					isBusy = true;
					collage.swapROI(currentTouchedImageIndex, touchedImageIndex);
					collageView.setImageBitmap(collage.getOutputBitmap());
					isBusy = false;
				}
			}
			// Every gesture ends in IDLE.
			touchMode = TouchMode.IDLE;
			break;
		}
		return true;
	}

	/**
	 * Straight-line distance between pointers 0 and 1; for example, offsets of 30 and 40 give 50.
	 * It returns 0 with fewer than two pointers or on an exception.
	 */
	private static float getPinchDistance(MotionEvent event) {
		try {
			if (event.getPointerCount() >= 2) {
				final float x = event.getX(0) - event.getX(1);
				final float y = event.getY(0) - event.getY(1);
				return (float) Math.sqrt(x * x + y * y);
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Remove mode uses its own menu and sets its title only for the landscape layout, while
		// the normal menu always sets the editor title. invalidateOptionsMenu rebuilds the menu
		// whenever isRemoveMode changes.
		if (isRemoveMode) {
			getMenuInflater().inflate(R.menu.removemenu, menu);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (orientationMode == Surface.ROTATION_90) {
					if (getSupportActionBar() != null)
						getSupportActionBar().setTitle(
								getString(R.string.REMOVE_HEADER));
				}
			}
		} else {
			getMenuInflater().inflate(R.menu.collageviewermenu, menu);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (getSupportActionBar() != null)
					getSupportActionBar().setTitle(
							getString(R.string.COLLAGE_EDITOR));
			}
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final void refreshDeleteButtons(boolean clearExisiting) {
		if (collage != null && collage.getAllImageROI() != null) {
			float scaleX = collageView.getWidth()
					/ (float) collage.getCollageWidth();
			float scaleY = collageView.getHeight()
					/ (float) collage.getCollageHeight();

			if (clearExisiting)
				mainLayout.removeAllViews();
			for (int i = 0; i < collage.getAllImageROI().getCount(); i++) {
				ImageView deleteButton = new ImageView(CollageEditorActivity.this);
				deleteButton.setImageDrawable(getResources().getDrawable(
						R.drawable.delete));
				// The button's top-left corner goes at the region's center. For example, x = 100
				// and width 400 give 300 collage pixels, and a view half as wide (scale 0.5) puts
				// it at 150.
				deleteButton
						.setX((collage.getAllImageROI().getxROI(i) + collage
								.getAllImageROI().getWidth(i) / 2)
								* scaleX);
				deleteButton
						.setY((collage.getAllImageROI().getyROI(i) + collage
								.getAllImageROI().getHeight(i) / 2)
								* scaleY);
				deleteButton.setPadding(20, 20, 20, 20);
				deleteButton.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// The view id is the region index, which onClick uses to find the image.
				deleteButton.setId(i);

				deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A collage must keep at least two images, so deletion is refused when
						// exactly two remain.
						if (collage.getAllImageROI().getCount() == 2) {
							Toast.makeText(CollageEditorActivity.this,
									"Min 2 images should be there",
									Toast.LENGTH_LONG).show();
							return;
						}
						ArrayList<Integer> id = new ArrayList<Integer>();
						id.add(v.getId());
						mainLayout.removeView(v);
						// The path is read before deleteImage runs, while v.getId() still indexes
						// this image.
						String path = collage.getAllImageROI()
								.getAllImagePath()[v.getId()];
						collage.deleteImage(id);
						try {
							// selectedPaths and selectedImageIds are removed at the same position to
							// keep the two lists parallel.
							int position = AdRequestFactory.indexOf(
									BrowseImagesActivity.selectedPaths, path);
							if (position != -1) {
								BrowseImagesActivity.selectedPaths.remove(position);
								BrowseImagesActivity.selectedImageIds.remove(position);
							}
						} catch (Exception ex) {
							ExceptionLogger.log(ex);
						}
						collageView.setImageBitmap(collage.getOutputBitmap());
						// Rebuilds every button from the current regions, so ids and positions
						// match the collage after deletion.
						refreshDeleteButtons(true);

					}
				});
				mainLayout.addView(deleteButton);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this screen cancels any keepData set before leaving it.
		keepData = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_remove:
			// Rebuilds the menu as the remove menu and draws delete buttons over the collage.
			isRemoveMode = true;
			invalidateOptionsMenu();
			refreshDeleteButtons(false);
			break;
		case R.id.action_add:
			// At most six images are allowed; with four in place, the picker is told count = 2.
			// Without a collage there is nothing to extend, so the activity closes.
			if (collage == null || collage.getAllImageROI() == null) {
				Toast.makeText(this, getString(R.string.ERROR_MSG_COLLAGE_FAILURE),
						Toast.LENGTH_SHORT).show();
				finish();
				return true;
			} else if (collage.getAllImageROI().getCount() >= 6) {
				Toast.makeText(this, getString(R.string.MAX_ALREADY_SELECTED),
						Toast.LENGTH_SHORT).show();
				return true;
			}
			Intent intent = new Intent(this, FolderList.class);
			intent.putExtra("Add", true);
			intent.putExtra("count", 6 - collage.getAllImageROI().getCount());
			// keepData keeps the collage if this activity is destroyed while the picker is open;
			// the result arrives in onActivityResult under request code 100.
			keepData = true;
			startActivityForResult(intent, 100);
			break;
		case R.id.action_showHelp:
			helpLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.action_done:
			isRemoveMode = false;
			mainLayout.removeAllViews();
			invalidateOptionsMenu();
			break;
		case R.id.action_setasWallpaper:
			// When hasWallpaperPermission returns false, nothing is applied here;
			// onRequestPermissionsResult applies the wallpaper if request code 1002 is granted.
			if (AdRequestFactory.hasWallpaperPermission(this)) {
				if (AdRequestFactory.setWallpaper(
						collage.getOutputBitmap(), this))
					Toast.makeText(this,
							"Wallpaper applied successfully",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this,
							"Wallpaper not applied successfully",
							Toast.LENGTH_SHORT).show();
			}
			break;
        case R.id.action_effects:
			// The effects screen gets the same orientation, and keepData stops onDestroy from
			// clearing the collage meanwhile.
			keepData = true;
			Intent effectsIntent = new Intent(this, EffectsActivity.class);
			effectsIntent.putExtra("Orientation", orientationMode);
			startActivity(effectsIntent);
			break;
		case R.id.action_save:
			// Saves a JPEG in a MyCollage folder on external storage, named by the current
			// millisecond time so each save makes a new file. The media scanner is then asked to
			// index that path.
			String root = Environment.getExternalStorageDirectory() + "/MyCollage";
			File directory = new File(root);
			if (!directory.isDirectory()) {
				directory.mkdir();
			}
			String fname = "/Collage_" + System.currentTimeMillis() + ".jpg";
			if (collage.getOutputBitmap() != null) {
				collage.save(root + fname, Collage.FileFormat.JPEG);
				Toast.makeText(this, "Saved to: " + root + fname,
						Toast.LENGTH_SHORT).show();
			}
			MediaScannerConnection.scanFile(this, new String[] { root + fname }, null, null);
			break;
		case R.id.action_share:
			if (collage.getOutputBitmap() != null) {
				String imagePath = Environment.getExternalStorageDirectory() + "/MyCollage";
				File imageDirectory = new File(imagePath);
				if (!imageDirectory.isDirectory()) {
					imageDirectory.mkdir();
				}

				// Sharing uses one fixed file in the app's external cache, so each share
				// overwrites the last.
				String tempFile = getExternalCacheDir() + "/collage.jpg";
				AdRequestFactory.shareImage(tempFile, collage.getOutputBitmap(), this);
			}
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Every item, handled here or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		switch (requestCode) {
		// Only request code 1002 is handled; an empty or denied grant reports failure.
		case 1002:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (AdRequestFactory.setWallpaper(
						collage.getOutputBitmap(), this))
					Toast.makeText(this,
							"Wallpaper applied successfully",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this,
							"Wallpaper not applied successfully",
							Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						"Wallpaper not applied successfully",
						Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only a successful result for request 100 that carries the "Add" flag starts an add load.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			isAddMode = intent.getExtras().getBoolean("Add", false);
			if (isAddMode) {
				addedFilePaths = intent.getExtras().getStringArrayList(
						"filepath");

				final ArrayList<Integer> addedImageIds = intent.getExtras()
						.getIntegerArrayList("ImageIds");

				// New paths and ids are appended in the same order to keep the lists parallel;
				// when a current list is null, its append is skipped.
				if (addedFilePaths != null && filePaths != null)
					filePaths.addAll(addedFilePaths);

				if (addedImageIds != null && imageIds != null)
					imageIds.addAll(addedImageIds);

				showDialog(DIALOG_ADD);
				// executeOnExecutor is unavailable before Honeycomb, so execute() is used there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new CollageLoadTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				else
					new CollageLoadTask().execute(new Void[0]);

			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// A dialog still showing is cancelled before progressDialog is replaced, so only one
		// progress dialog is tracked.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();

		// Ids 1001 and 1002 are left to the superclass.
		if (id == 1001 || id == 1002) {
			progressDialog = super.onCreateDialog(id);
			return progressDialog;
		}
		progressDialog = new Dialog(this, R.style.Theme_Dialog);
		progressDialog.setContentView(R.layout.dialogview);
		final TextView diatxt = (TextView) progressDialog
				.findViewById(R.id.DiaTxt);
		final ImageView spinner = (ImageView) progressDialog
				.findViewById(R.id.spin);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_indefinitely);
		spinner.startAnimation(anim);
		// The dialog cannot be cancelled by the user, so it stays until onPostExecute removes it.
		progressDialog.setCancelable(false);
		switch (id) {
		case DIALOG_ADD:
			diatxt.setText(getString(R.string.ADDING));
			break;
		case DIALOG_LOAD:
			diatxt.setText(getString(R.string.LOADING));
			break;
		case DIALOG_CREATE:
			diatxt.setText(getString(R.string.CREATING));
			break;

		}

		return progressDialog;
	}

	/**
	 * Handles the local "start" broadcast by starting the deferred load, unless one has already
	 * begun.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isLoading) {
				isLoading = true;
				new CollageLoadTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}

		}
	};

}
