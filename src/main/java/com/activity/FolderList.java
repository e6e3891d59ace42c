/*
 * Lets the user pick a photo folder while adding images to a collage. The list comes from the
 * "folderlist" entry that MainActivity's scan stores. A tap opens BrowseImagesActivity for that
 * folder in add mode and closes this screen, passing any result request on to the browse screen.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.apptech.labs.picmixfree.R;
import com.meldeto.FolderAdapter;
import com.model.folder.FolderItem;
import com.utility.PrefStore;

import java.util.ArrayList;

/**
 * Folder list shown when images are added to a collage; the folder's images are picked in
 * BrowseImagesActivity, whose result goes straight back to the editor.
 */
public class FolderList extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayList<FolderItem> folders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folderlist);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// This is null before any scan has been stored. The list then stays empty with no click
		// listener, so onItemClick never sees a null folders.
		folders = (ArrayList<FolderItem>) PrefStore.getInstance(this).readObject("folderlist");
		if (folders != null) {
			ListView listView = (ListView) findViewById(R.id.folderlistView);
			listView.setOnItemClickListener(this);
			listView.setAdapter(new FolderAdapter(folders, this));
		}
		initBannerAd();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BrowseImagesActivity.class);
		// Click positions match the order of folders, because the adapter is built from the same
		// list.
		intent.putExtra("FolderName", folders.get(position).name);
		intent.putExtra("Add", true);
		// The count passed in is handed on unchanged, or 0 when absent.
		intent.putExtra("count", getIntent().getIntExtra("count", 0));
		// With FORWARD_RESULT, the browse screen's result goes to whoever started this screen for
		// a result. Finishing here means back returns straight there.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
