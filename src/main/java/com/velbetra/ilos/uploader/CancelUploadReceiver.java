package com.velbetra.ilos.uploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards cancel requests for the service's current upload to its upload task.
 */
final class CancelUploadReceiver extends BroadcastReceiver
{
	private UploadService service;
	
	CancelUploadReceiver(UploadService service)
	{
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context c, Intent intent)
	{
		int uploadId = intent.getIntExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_UPLOADID", 0);
		// An intent without an upload id reads as 0, so it matches only when the service's id is
		// also 0; intents for other uploads are dropped.
		if (uploadId == service.uploadId)
		{
			boolean cancelRequested = intent.getBooleanExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_CONTROL_CANCEL", false);
			// Skipping a task already canceled keeps repeated cancel broadcasts from calling
			// cancelUpload again.
			if(cancelRequested && !service.uploadTask.isCanceled())
			{
				service.uploadTask.cancelUpload();
			}
		}
	}
}
