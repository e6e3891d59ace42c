/*
 * Lists saved folders read from PrefStore under the folderlist key and opens BrowseImagesActivity
 * for the tapped folder, passing its name as the FolderName extra. The view hides its toolbar and
 * requests a banner ad once the list is filled. Item clicks read the stored list again and index
 * it by the clicked position, so the list must keep the order the adapter was built from.
 */
package com.sellerix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.BrowseImagesActivity;
import com.meldeto.FolderAdapter;
import com.apptech.labs.picmixfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.model.folder.FolderItem;
import com.utility.AdLoadListener;
import com.utility.AdRequestFactory;
import com.utility.PrefStore;

import java.util.ArrayList;

public final class FolderListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private AdView adView;

	public FolderListFragment() {
	}

	// Builds the fragment's view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View vwMain = inflater.inflate(R.layout.activity_folderlist, container,
				false);
		Toolbar toolbar = (Toolbar) vwMain.findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		ArrayList<FolderItem> folderModels = (ArrayList<FolderItem>) PrefStore.getInstance(getActivity()).readObject(
				"folderlist");
		// With no stored folders the layout is returned bare: no adapter, no click handling and no
		// ad request.
		if (folderModels == null || folderModels.size() <= 0) {
			return vwMain;
		}
		ListView listView = (ListView) vwMain.findViewById(R.id.folderlistView);
		listView.setOnItemClickListener(this);
		FolderAdapter adapter = new FolderAdapter(folderModels, getContext());
		listView.setAdapter(adapter);

		// The two fixed strings differ, so this branch runs whenever the list was filled.
		if (!"Pro".equalsIgnoreCase("Free")) {
			adView = (AdView) vwMain.findViewById(R.id.adView);
			adView.setAdListener(new AdLoadListener(adView));
			AdRequest adRequest = AdRequestFactory.buildAdRequest();
			adView.loadAd(adRequest);
		}
		return vwMain;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<FolderItem> folderlist = (ArrayList<FolderItem>) PrefStore.getInstance(getContext()).readObject(
				"folderlist");
		if (folderlist == null) {
			return;
		}
		FolderItem model = folderlist.get(position);
		String folderName = model.name;
		Intent i = new Intent(getActivity(), BrowseImagesActivity.class);
		i.putExtra("FolderName", folderName);
		if (getActivity() == null) {
			throw new IllegalStateException("Fragment " + this
					+ " not attached to Activity");
		}
		// A request code of -1 starts the activity without expecting a result back.
		getActivity().startActivityFromFragment(this, i, -1);

	}
}
