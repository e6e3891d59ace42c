package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
        assertEquals(0, starts[0]);

        DeviceHost.waitFor(() -> MainActivity.collageIdle && starts[0] == 1);
        broadcasts.sendBroadcastSync(new Intent("stop"));
        broadcasts.sendBroadcastSync(new Intent("flush"));
        assertEquals(2, starts[0]);
    }
}
