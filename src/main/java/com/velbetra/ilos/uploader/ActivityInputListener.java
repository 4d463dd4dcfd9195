/*
 * Routes user input on UploadActivity: any change to a watched text field makes the activity
 * refresh its views, and a tap on the selected-image view starts video file selection.
 */
package com.velbetra.ilos.uploader;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ActivityInputListener implements TextWatcher, View.OnClickListener
{
	private UploadActivity activity;

	ActivityInputListener(UploadActivity activity)
	{
		this.activity = activity;
		System.currentTimeMillis();
	}
	
	@Override
	public final void afterTextChanged(Editable s)
	{
		activity.refreshViews();
	}
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after){}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count){}
	
	@Override
	public final void onClick(View v)
	{
		// Clicks on any other view registered with this listener are ignored.
		if(v == activity.selectedImageView) 
		{
			activity.selectVideoFile();
		}
	}
}
