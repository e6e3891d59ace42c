/*
 * Shows saved folders from PrefStore in a grid with a banner ad, and reports the tapped position
 * to the host activity through FolderSelectionListener. onAttach binds the host as listener before
 * clicks can arrive, and onItemClick only forwards the position, leaving the host to map it to a
 * folder.
 */
package com.sellerix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldeto.FolderGridAdapter;
import com.apptech.labs.picmixfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.model.folder.FolderItem;
import com.utility.AdLoadListener;
import com.utility.AdRequestFactory;
import com.utility.PrefStore;

import java.util.ArrayList;

public final class MainGridFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private FolderSelectionListener listener;
	private AdView adView;

	public MainGridFragment() {
	}

	// Builds the fragment's view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vwMain = inflater.inflate(R.layout.activity_main, container, false);

		// The stored list goes straight to the adapter, and the grid position a click reports
		// indexes into it.
		ArrayList<FolderItem> folderlist = (ArrayList<FolderItem>) PrefStore.getInstance(getActivity())
				.readObject("folderlist");
		FolderGridAdapter adapter = new FolderGridAdapter(getActivity(),
				folderlist);
		GridView gridview = (GridView) vwMain.findViewById(R.id.gridViewmain);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(adapter);

		// The two fixed strings differ, so the ad is requested on every view build.
		if (!"Pro".equalsIgnoreCase("Free")) {
			adView = (AdView) vwMain.findViewById(R.id.adView);
			adView.setAdListener(new AdLoadListener(adView));
			AdRequest adRequest = AdRequestFactory.buildAdRequest();
			adView.loadAd(adRequest);
		}
		return vwMain;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The cast fails unless the host activity implements FolderSelectionListener, and the
			// failure is rethrown naming the activity.
			listener = (FolderSelectionListener) getActivity();

		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement onAutoSelectFragmentInteraction");
		}
	}

	public interface FolderSelectionListener {

		void onFolderSelected(int position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		listener.onFolderSelected(position);
	}
}
