/*
 * Robolectric tests of the main screen. They cover its folder grid and list, built from the photos
 * DeviceHost inserts, and the intents that tapping a folder starts. They also check how it answers
 * "stop" broadcasts while its first scan runs, and that recycled grid, list and collage views end
 * up showing only the picture of their latest item. For that last check, background loads are
 * queued and then run in reverse order. Each test begins from DeviceHost.newProcess.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.DeviceHost;
import com.apptech.labs.picmixfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        DeviceHost.newProcess();
    }

    @Test
    public void showsFoldersInGridAndListAndOpensTheTappedOne() throws Exception {
        DeviceHost.insertPhoto("DCIM/Camera", "a.jpg", Color.RED, 320, 240);
        DeviceHost.insertPhoto("DCIM/Camera", "b.jpg", Color.GREEN, 320, 240);
        // Two of the photos are under DCIM and one under Pictures, so the grid has two cells,
        // named by their top-level folder.
        DeviceHost.insertPhoto("Pictures/Trip", "c.jpg", Color.BLUE, 320, 240);
        MainActivity main = Flows.startMain();

        GridView grid = (GridView) main.findViewById(R.id.gridViewmain);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Pictures", ((TextView) cell.findViewById(R.id.foldernameMain)).getText().toString());
        ImageView gridCover = (ImageView) cell.findViewById(R.id.folderImageMain);

        ListView list = (ListView) main.findViewById(R.id.folderlistView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("DCIM", ((TextView) row.findViewById(R.id.foldernametext)).getText().toString());
        assertEquals("2 images", ((TextView) row.findViewById(R.id.imagecounttext)).getText().toString());
        ImageView listCover = (ImageView) row.findViewById(R.id.folderimage);
        // Covers load in the background, so this waits until both views hold a real picture rather
        // than the small placeholder.
        DeviceHost.waitFor(() -> Flows.hasBitmap(gridCover) && Flows.hasBitmap(listCover));

        grid.performItemClick(cell, 1, 0);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseImagesActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("Pictures", browse.getStringExtra("FolderName"));

        list.performItemClick(row, 0, 0);
        assertEquals("DCIM", shadowOf(main).getNextStartedActivity().getStringExtra("FolderName"));
    }

    @Test
    public void answersStopWithStartOnceItsScanIsDone() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Context context = controller.get();
        // A one-element array, because the anonymous receiver cannot assign to a local variable of
        // this method.
        int[] starts = { 0 };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                starts[0]++;
            }
        }, new IntentFilter("start"));

        assertTrue(!MainActivity.collageIdle);
        broadcasts.sendBroadcastSync(new Intent("stop"));
        broadcasts.sendBroadcastSync(new Intent("flush"));
        // While the scan runs, stop and flush get no start reply.
        assertEquals(0, starts[0]);

        // Once the scan is done, the stop sent earlier is answered exactly once. The stop after it
        // is answered at once, giving 2.
        DeviceHost.waitFor(() -> MainActivity.collageIdle && starts[0] == 1);
        broadcasts.sendBroadcastSync(new Intent("stop"));
        broadcasts.sendBroadcastSync(new Intent("flush"));
        assertEquals(2, starts[0]);
    }

    /** The picture's corner colour, its low bits set so that JPEG's small shifts do not count. */
    private static int shownColor(ImageView view) {
        // The OR sets the alpha and the low four bits of each channel; for example, channel values
        // 0xf8 and 0xff both become 0xff.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) | 0xff0f0f0f;
    }

    /** Whether a folder view's cover has the colour of the folder whose name it shows. */
    private static boolean showsItsOwnCover(View view, int nameId, int coverId) {
        String name = ((TextView) view.findViewById(nameId)).getText().toString();
        // These match the colours inserted: DCIM red, Pictures blue, and any other folder, here
        // MyCollage, green.
        int color = name.equals("DCIM") ? Color.RED : name.equals("Pictures") ? Color.BLUE : Color.GREEN;
        return shownColor((ImageView) view.findViewById(coverId)) == (color | 0xff0f0f0f);
    }

    /** Finishes the held loads newest first, so the load that a reused view started first ends last. */
    private static void finishNewestFirst(List<Runnable> loads) {
        for (int i = loads.size() - 1; i >= 0; i--) {
            loads.get(i).run();
        }
        loads.clear();
        // Lets the main thread handle what the finished loads posted, so the views show their
        // results before the checks.
        DeviceHost.waitForIdle();
    }

    @Test
    public void aReusedViewShowsOnlyItsNewPicture() throws Exception {
        DeviceHost.insertPhoto("DCIM/Camera", "a.jpg", Color.RED, 320, 240);
        DeviceHost.insertPhoto("Pictures/Trip", "c.jpg", Color.BLUE, 320, 240);
        DeviceHost.insertPhoto("MyCollage", "wide.jpg", Color.GREEN, 320, 240);
        DeviceHost.insertPhoto("MyCollage", "tall.jpg", Color.GREEN, 240, 320);
        MainActivity main = Flows.startMain();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued in loads instead of running, so finishNewestFirst decides the
        // order in which loads finish.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        GridView grid = (GridView) main.findViewById(R.id.gridViewmain);
        View cell = grid.getAdapter().getView(0, null, grid);
        // The cell made for position 0 is reused for position 2. Its first load then finishes
        // last, and the cover must still match the name the cell now shows.
        grid.getAdapter().getView(2, cell, grid);
        finishNewestFirst(loads);
        assertTrue(showsItsOwnCover(cell, R.id.foldernameMain, R.id.folderImageMain));

        ListView list = (ListView) main.findViewById(R.id.folderlistView);
        View row = list.getAdapter().getView(0, null, list);
        // The same reuse test for the list rows.
        list.getAdapter().getView(2, row, list);
        finishNewestFirst(loads);
        assertTrue(showsItsOwnCover(row, R.id.foldernametext, R.id.folderimage));

        // Saved collages are listed newest first: the tall one, then the wide one.
        RecyclerView collages = (RecyclerView) main.findViewById(R.id.collageList);
        RecyclerView.Adapter adapter = collages.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(collages, 0);
        adapter.onBindViewHolder(holder, 0);
        // The holder ends bound to position 1, the wide picture. Its tag must be "L" even though
        // the load for the tall picture, bound first, finishes last.
        adapter.onBindViewHolder(holder, 1);
        finishNewestFirst(loads);
        assertEquals("L", holder.itemView.getTag());
    }
}
