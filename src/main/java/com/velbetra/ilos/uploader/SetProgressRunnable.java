/*
 * Carries a progress value so that setting it on a progress bar can be posted to another thread.
 */
package com.velbetra.ilos.uploader;

import android.widget.ProgressBar;

final class SetProgressRunnable implements Runnable
{
	private ProgressBar progressBar;
	private int progress;

	SetProgressRunnable(UploadActivity unused, ProgressBar progressBar, int progress)
	{
		this.progressBar = progressBar;
		this.progress = progress;
	}
	
	@Override
	public final void run()
	{
		progressBar.setProgress(progress);
	}
}
