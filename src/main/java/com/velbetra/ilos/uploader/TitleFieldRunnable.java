/*
 * Applies a title text and an enabled state to the activity's title field when run.
 */
package com.velbetra.ilos.uploader;

final class TitleFieldRunnable implements Runnable
{
	private UploadActivity activity;
	private String text;
	private Boolean titleEnabled;
	
	TitleFieldRunnable(UploadActivity activity, String text, Boolean titleEnabled)
	{
		this.activity = activity;
		this.text = text;
		this.titleEnabled = titleEnabled;
	}
	
	@Override
	public final void run()
	{
		// Null or empty text leaves the current title in place; the enabled state is applied
		// either way.
		if (text != null && text.length() > 0)
		{
			activity.titleEdittext.setText(text);
		}
		activity.titleEdittext.setEnabled(titleEnabled);
	}
}
