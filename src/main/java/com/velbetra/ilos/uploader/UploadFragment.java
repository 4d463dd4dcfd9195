/*
 * Inflates the upload_fragment layout without attaching it to the container, keeps the root view
 * in a field, and otherwise keeps the base Fragment behaviour.
 */
package com.velbetra.ilos.uploader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UploadFragment extends Fragment {
	
	private View rootView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.upload_fragment, container, false);
		return rootView;
	}

}
