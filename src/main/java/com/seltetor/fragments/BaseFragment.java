package com.seltetor.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * A screen of MainActivity: once its view exists it updates the UI and fetches its data.
 */
public abstract class BaseFragment extends Fragment {
	public abstract String getScreenName();

	protected abstract void updateUi();

	protected abstract void getData();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateUi();
		getData();
	}
}
