/*
 * Carries a string so that setting it on a text view can be posted to another thread.
 */
package com.velbetra.ilos.uploader;

import android.widget.TextView;

final class SetTextRunnable implements Runnable
{
	private TextView textView;
	private String text;
	
	SetTextRunnable(UploadActivity unused, TextView textView, String text)
	{
		this.textView = textView;
		this.text = text;
	}

	@Override
	public final void run()
	{
		textView.setText(text);
	}
}
