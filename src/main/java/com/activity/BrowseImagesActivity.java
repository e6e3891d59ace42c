/*
 * Lets the user pick images from one folder, read from the stored "filelist" map by the FolderName
 * extra, and shows each pick as a thumbnail in a horizontal strip. In normal mode picks go into
 * static lists that outlive this screen and are restored in onResume; the Create item checks for
 * two to six images and opens CollageEditorActivity, asking for a choice through ChoiceDialog
 * first when needed. With the "Add" extra, picks go into per-instance lists capped by the "count"
 * extra and are returned as the activity result. Paths and ids are always added and removed at the
 * same index, so both lists stay parallel.
 */
package com.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.ImageAdapter;
import com.apptech.labs.picmixfree.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dialog.ChoiceDialog;
import com.dialog.CollageModeDialog;
import com.model.gallery.ImageBucket;
import com.utility.AdRequestFactory;
import com.utility.CollageConfig;
import com.utility.ExceptionLogger;
import com.utility.ModePrefs;
import com.utility.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays list of images and lets user select upto 6 images from the list.
 * Selected images are passed on to CollageEditorActivity.
 */
public class BrowseImagesActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ChoiceDialog.ChoiceListener {

    /**
     * Passed to decodeThumbnail for every strip thumbnail.
     */
    private static final int sampleSize = 3;
    /**
     * Static, so normal-mode picks survive the activity finishing and are shown again by onResume
     * when the screen is reopened; index i here matches index i in selectedImageIds.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    public static ArrayList<Integer> selectedImageIds = new ArrayList<Integer>();
    /**
     * Bounds used only to colour the counter: 1 to addLimit in add mode, 2 to 6 otherwise.
     */
    int minSelection;
    int maxSelection;
    private int toolbarHeight;
    private Toolbar toolbar;
    private LinearLayout selectionLayout;
    private TextView selectionCounterView;
    private HorizontalScrollView scrollView;
    private LayoutInflater inflater;
    private ImageBucket imageFolder;
    private Boolean addMode;
    private int addLimit;
    private ArrayList<String> addedPaths;
    private ArrayList<Integer> addedImageIds;
    private String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting Full Screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.browseimages_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*
         * Configure the support action bar
         */
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        Answers.getInstance().logContentView((new ContentViewEvent()).putContentName(getClass().getSimpleName()));

        // Assumes the launching intent carries extras; a missing "Add" key means normal mode.
        addMode = getIntent().getExtras().getBoolean("Add", false);
        if (addMode) {
            // A missing "count" gives a limit of 0, so every tap in add mode is refused with the
            // limit toast.
            addLimit = getIntent().getExtras().getInt("count", 0);
            addedPaths = new ArrayList<String>();
            addedImageIds = new ArrayList<Integer>();
        }

        folderName = getIntent().getExtras().getString("FolderName");

        try {
            HashMap<String, ImageBucket> imageBucket = (HashMap<String, ImageBucket>)
                    PrefStore.getInstance(this).readObject("filelist");

            if (null != imageBucket) {
                imageFolder = imageBucket.get(folderName);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
            // Returning early leaves the strip, counter and inflater null; onResume and the clear
            // action test selectionLayout before using them.
            return;
        }

        if (null == imageFolder) {
            return;
        }

        ImageAdapter adapter = new ImageAdapter(this, imageFolder.images);
        GridView gridView = (GridView) findViewById(R.id.gridViewimage);
        gridView.setOnItemClickListener(this);

        gridView.setAdapter(adapter);

        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        selectionCounterView = (TextView) findViewById(R.id.borderTxt);

        if (addMode) {
            maxSelection = addLimit;
            minSelection = 1;
        } else {
            maxSelection = 6;
            minSelection = 2;
        }

        selectionCounterView.setText(getString(R.string.selected_images, 0, maxSelection));

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        selectionLayout = (LinearLayout) findViewById(R.id.linearhorizontallayout);

        // Nothing has been restored yet, so the count comes from the layout as inflated; in normal
        // mode 0 is below 2 and the counter starts highlighted.
        int selection_cnt = selectionLayout.getChildCount();

        if (selection_cnt >= maxSelection || selection_cnt < minSelection) {
            highlightCounterText(selectionCounterView);
        } else {
            selectionCounterView.setTextColor(getResources().getColor(R.color.selected_image_text_color));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Rebuilt on each resume so the strip matches whichever list backs the current mode.
        if(null != selectionLayout) {
            selectionLayout.removeAllViews();

            //restore selected views
            if (!addMode && selectedPaths.size() != 0 && selectedImageIds.size() != 0) {
                restoreSelections(selectedPaths, selectedImageIds);
            }

            if (addMode && addedPaths.size() != 0 && addedImageIds.size() != 0) {
                restoreSelections(addedPaths, addedImageIds);
            }

            if ((!addMode && selectedPaths.size() == 0) || (addMode && addedPaths.size() == 0)) {
                showDefaultContent();
            }
        }
    }

    /**
     * Colours the last eight characters of the counter's current text red, so the formatted text
     * must be at least eight characters long.
     */
    private static void highlightCounterText(TextView textView) {
        final String counterText = textView.getText().toString();
        SpannableStringBuilder str = new SpannableStringBuilder(counterText);
        str.setSpan(new ForegroundColorSpan(Color.RED), counterText.length()-8, counterText.length(), Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(str);
    }

    /**
     * Used to display the default content
     */
    private void showDefaultContent() {
        View fullWidthTextView = inflater.inflate(R.layout.fullwidthtextview, null);
        TextView defaultContent = (TextView) fullWidthTextView.findViewById(R.id.defaultcontent);

        // The placeholder is made as wide as the screen: the longer side in landscape, the shorter
        // in portrait, e.g. 1080 for a 1080x1920 screen held upright.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            defaultContent.setWidth(Math.max(CollageConfig.screenHeight, CollageConfig.screenWidth));
        } else {
            defaultContent.setWidth(Math.min(CollageConfig.screenHeight, CollageConfig.screenWidth));
        }

        defaultContent.setGravity(Gravity.CENTER);
        defaultContent.setText(getString(R.string.DEFAULT_SELECTION_CONTENT));

        //Add default
        selectionLayout.addView(fullWidthTextView);
    }

    /**
     * Rebuilds one thumbnail per stored path, taking the id at the same index; pathsId must be at
     * least as long as paths.
     */
    private void restoreSelections(ArrayList<String> paths, ArrayList<Integer> pathsId) {

        selectionLayout.removeAllViews();

        //restore selected views
        if (null != paths) {
            for (int i = 0; i < paths.size(); i++) {
                int id = pathsId.get(i);
                // The stored id is the grid cell's view id; it is used both to decode the
                // thumbnail and as the strip view's id, so a later tap can find its list index.
                addSelectionView(id, id);
            }
        }
    }

    /**
     * Not used now
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Handles image selection from the list view
     * @param adapterView
     * @param child
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View child, int position, long id) {
        // Each accepted tap appends the cell's id and the path at that grid position at the end of
        // the mode's lists; nothing stops the same image being picked twice.
        if (addMode) {
            //Toast for images count(Ex:Limit 1)
            if (addedPaths != null && addedPaths.size() >= addLimit) {
                Toast.makeText(this, getResources().getString(R.string.AddErrorMsg) + " " + addLimit, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (null != addedImageIds) {
                addedImageIds.add(child.getId());
            }

            if (addedPaths != null) {
                addedPaths.add(imageFolder.imagePaths.get(position));
            }
        }  else {
            //Toast for images count(Ex:Limit 6)
            if (selectedPaths != null && selectedPaths.size() >= 6) {
                Toast.makeText(this, getResources().getString(R.string.MAX_SELECTED), Toast.LENGTH_SHORT).show();
                return;
            }

            if (null != selectedImageIds) {
                selectedImageIds.add(child.getId());
            }

            if (selectedPaths != null) {
                selectedPaths.add(imageFolder.imagePaths.get(position));
            }
        }

        addSelectionView(child.getId(), child.getId());
    }

    /**
     * Set the selected image on selected panel
     * @param selectedImageId
     * @param viewId
     */
    private void addSelectionView(int selectedImageId, int viewId) {
        //Decode the selected images ids to bitmap
        Bitmap bitmap = AdRequestFactory.decodeThumbnail(getContentResolver(), selectedImageId, sampleSize);

        //Construct layout and set image
        View selectedLayout = inflater.inflate(R.layout.itemselection, null);
        ImageView selectedImageView = (ImageView) selectedLayout.findViewById(R.id.imageViewSelection);
        selectedImageView.setImageBitmap(bitmap);

        // if the selection layout is empty then add the image to Selection Panel
        // else replace the Default selection content with the selected image
        if (!addMode && selectedPaths.size() == 1) {
            selectionLayout.removeAllViews();
        }

        if (addMode && addedPaths.size() == 1) {
            selectionLayout.removeAllViews();
        }

        selectionLayout.addView(selectedLayout);
        // The view id equals the image id so the removal listener below can look up the list index
        // with indexOf.
        selectedLayout.setId(viewId);

        // Delayed so the new child is laid out before scrolling, keeping the newest thumbnail in
        // view.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (null != scrollView) {
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        }, 100L);

        //save the selected count
        selectionCounterView.setText(getString(R.string.selected_images, selectionLayout.getChildCount(),
                maxSelection));

        int selection_cnt = selectionLayout.getChildCount();

        if (selection_cnt >= maxSelection || selection_cnt < minSelection) {
            highlightCounterText(selectionCounterView);
        } else {
            selectionCounterView.setTextColor(getResources().getColor(R.color.selected_image_text_color));
        }

        // Whenver user clicks on selected image from selection layout, take that view from
        // layout and remove from list
        selectedLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View mview) {
                // Tapping a thumbnail removes it from the strip first, then from both lists at the
                // index of its id in the id list.
                selectionLayout.removeView(mview);
                selectionCounterView.setText(getString(R.string.selected_images, selectionLayout.getChildCount(),
                        maxSelection));

                int selec_cnt = selectionLayout.getChildCount();

                if (selec_cnt >= maxSelection || selec_cnt < minSelection) {
                    highlightCounterText(selectionCounterView);
                } else {
                    selectionCounterView.setTextColor(getResources().getColor(R.color.selected_image_text_color));
                }

                if (addMode) {
                    int removeIndex = AdRequestFactory.indexOf(addedImageIds, mview.getId());
                    if (removeIndex != -1 && removeIndex < addedPaths.size()) {
                        addedPaths.remove(removeIndex);
                        // removeIndex is a primitive int, so this removes by position, not the
                        // Integer value, keeping the id list aligned with the path list.
                        addedImageIds.remove(removeIndex);

                        //Show Default selection content if no image is available
                        if (addedPaths.size() == 0) {
                            // The counter was already updated to 0 before the placeholder is
                            // added, so the placeholder is not counted.
                            showDefaultContent();
                        }
                    }
                } else {
                    int removeIndex = AdRequestFactory.indexOf(selectedImageIds, mview.getId());
                    if (removeIndex != -1 && removeIndex < selectedPaths.size()) {
                        selectedPaths.remove(removeIndex);
                        selectedImageIds.remove(removeIndex);

                        //Show Default selection content if no image is available
                        if (selectedPaths.size() == 0) {
                            showDefaultContent();
                        }
                    }
                }
            }
        });
    }

    /**
     * View the menu on toolbar
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add mode offers the add action; normal mode offers clear, mode and create.
        if (addMode) {
            getMenuInflater().inflate(R.menu.addimagesmenu, menu);
        }  else {
            getMenuInflater().inflate(R.menu.imagelistmenu, menu);
        }

        return true;
    }

    /**
     * Handles Click Action on menu item
     * @param item the selected item of menu
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Boolean loadCollageScreen = false;

        switch (item.getItemId()) {
            //handles back button if user pressed in Toolbar
            case android.R.id.home:
                // Only the add-mode lists are cleared; normal-mode picks in the static lists are
                // kept for the next visit.
                clearAddedSelections();
                finish();
                break;

            case R.id.action_addImages:
                //Toast Error message for exceeding images (EX:Limit 1)
                if (addedPaths.size() > addLimit) {
                    Toast.makeText(this, getResources().getString(R.string.AddErrorMsg) + " " + addLimit,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                if (addedPaths.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.ZERO_SELECTED),
                            Toast.LENGTH_SHORT).show();

                    break;
                }

                Intent intent = new Intent();
                //Put Arraylist in intent
                intent.putStringArrayListExtra("filepath", addedPaths);
                intent.putIntegerArrayListExtra("ImageIds", addedImageIds);
                intent.putExtra("Add", true);
                // The caller receives the paths, ids and an "Add" flag set to true.
                setResult(RESULT_OK, intent);

                //to maintain the already selected items in remove option.
                selectedPaths.addAll(addedPaths);
                selectedImageIds.addAll(addedImageIds);

                finish();
                break;

            case R.id.action_clear:
                // Clears the static normal-mode lists in both modes.
                selectedPaths.clear();
                selectedImageIds.clear();

                // The strip and counter are missing when onCreate returned early.
                if (null != selectionLayout) {
                    //Clear Selections on click in menu
                    selectionLayout.removeAllViews();
                    selectionCounterView.setText(getString(R.string.selected_images,
                            selectionLayout.getChildCount(), maxSelection));
                    int selected_cnt = selectionLayout.getChildCount();
                    if (selected_cnt >= maxSelection || selected_cnt < minSelection) {
                        highlightCounterText(selectionCounterView);
                    } else {
                        selectionCounterView.setTextColor(getResources().getColor(R.color.selected_image_text_color));
                    }

                    showDefaultContent();
                }

                if (addMode) {
                    addedPaths.clear();
                    addedImageIds.clear();
                }

                break;

            case R.id.action_collage_mode:
                FragmentManager fragmentManager = getFragmentManager();
                CollageModeDialog myAlertDialog = new CollageModeDialog();
                myAlertDialog.show(fragmentManager, "alert_dialog_collage");

                break;

            case R.id.action_create:
                //Toast for minimum selected images
                if (selectedPaths.size() < 2) {
                    Toast.makeText(this, this.getResources().getString(R.string.MIN_SELECTED),
                            Toast.LENGTH_SHORT).show();

                    return true;
                }

                //Toast for maximum selected images
                if (selectedPaths.size() > 6) {
                    Toast.makeText(this, this.getResources().getString(R.string.MAX_SELECTED),
                            Toast.LENGTH_SHORT).show();

                    return true;
                }

                //Load the Create Collage Screen.
                loadCollageScreen = true;
        }

        //Go to CollageEditActivity
        if (loadCollageScreen) {
            // When getMode returns -1, the choice dialog is shown first, and its
            // onChoiceMade callback opens the editor.
            if (ModePrefs.getMode(this) == -1) {
                ChoiceDialog dlg = new ChoiceDialog();
                dlg.show(getFragmentManager(), "");
            } else {
                openCollageEditor();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the add-mode lists are emptied; normal-mode picks stay
        // in the static lists.
        super.onBackPressed();

        clearAddedSelections();
    }

    private void clearAddedSelections() {
        if (null != addedPaths) {
            addedPaths.clear();
        }

        if (null != addedImageIds) {
            addedImageIds.clear();
        }
    }

    /**
     * Called when user select any one of the option in orientation choice dialog
     *
     * @param option
     *         Landscape or Portrait choice
     */
    @Override
    public void onChoiceMade(int option) {
        // The option argument is not passed on; openCollageEditor reads the mode from ModePrefs
        // again.
        openCollageEditor();
    }

    private void openCollageEditor() {
        // Read when the editor is opened, after layout, so the toolbar has a measured height to
        // subtract when computing the collage size.
        toolbarHeight = toolbar.getHeight();
        // compute collage screen size
        AdRequestFactory.computeScreenSize(this, toolbarHeight);

        //Put arraylist in intent
        Intent intent = new Intent(this, CollageEditorActivity.class);
        intent.putStringArrayListExtra("filepath", selectedPaths);
        intent.putIntegerArrayListExtra("ImageIds", selectedImageIds);
        // The editor receives whatever getMode returns at this moment as its orientation.
        intent.putExtra("Orientation", ModePrefs.getMode(this));

        startActivity(intent);
    }
}
