/*
 * Applies the service's status broadcasts to UploadActivity. Each intent is first unpacked into
 * activity fields (busy, canceling, upload id), and the file or source URI is reloaded when
 * needed. Menu items, the title field and the status text are then set to match the busy,
 * succeeded, canceled or failed state. Each menu lookup has its own try block, so a missing
 * options menu does not stop the title and text updates.
 */
package com.velbetra.ilos.uploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

final class UploadStatusReceiver extends BroadcastReceiver
{

    private UploadActivity activity;

    UploadStatusReceiver(UploadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context c, Intent intent)
    {
		int uploadProgress = intent.getIntExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_PROGRESS", 0);
		int uploadId = intent.getIntExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_UPLOADID", 0);
		// A missing busy extra reads as not busy, which re-enables the upload actions below.
		activity.uploadInProgress = intent.getBooleanExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_ISBUSY", false);
		intent.getStringExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FILENAME");
		boolean cancelSucceeded = intent.getBooleanExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADCANCELED", false);
		boolean uploadSucceeded = intent.getBooleanExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADWORKED", false);
		boolean uploadFailed = intent.getBooleanExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADFAILED", false);
		String statusString = intent.getStringExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_STATUSSTRING");
		String failReason = intent.getStringExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FAILREASON");
		activity.cancelRequested = intent.getBooleanExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_ISCANCELING", false);
		String videoUrl = intent.getStringExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_VIDEOURL");
		activity.uploadId = uploadId;

		// UploadProgressListener sends either a file path or a source URI, so at most one of these
		// two branches runs per intent.
		if (intent.hasExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FILEPATH"))
		{
			String filePath = intent.getStringExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FILEPATH");
			try
			{
				if (activity.selectedFile == null || activity.selectedFile.getPath() != filePath)
				{
					activity.loadFile(filePath);
				}
			}
			catch(Exception e)
			{
				try
				{
					// The top frame of a new Throwable is this method, whose name becomes the log
					// label.
					String methodName = new Throwable().getStackTrace()[0].getMethodName();
					activity.errorLogger.logError(e, methodName, getClass().getSimpleName());
				}
				catch(Exception ex) {}
			}
		}
		if (intent.hasExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_SOURCEURI"))
		{
			Uri sourceUri = intent.getParcelableExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_SOURCEURI");
			try
			{
				if (activity.sourceUri == null || activity.sourceUri.getLastPathSegment() != sourceUri.getLastPathSegment())
				{
					activity.loadSourceUri(sourceUri);
				}
			}
			catch(Exception e){}
		}
		try
		{
            if (videoUrl != null)
            {
				activity.videoUrl = videoUrl;
				// Before the menu exists this throws; the menu then reads videoUrl when it is made.
				try
				{
					final MenuItem viewItem = activity.optionsMenu.findItem(R.id.action_view);
					activity.updateMenuItem(viewItem, true, true, R.drawable.ic_action_web_site);
				}
				catch(Exception e) {}
			}
			// While uploading, Upload is disabled and Cancel is shown, greyed once a cancel has
			// been requested; the title field is locked.
			if (activity.uploadInProgress)
			{
				MenuItem uploadItem = null;
				try
				{
					uploadItem = activity.optionsMenu.findItem(R.id.action_upload);
					activity.updateMenuItem(uploadItem, false, false, R.drawable.ic_action_upload_disabled);
					MenuItem cancelItem = activity.optionsMenu.findItem(R.id.action_cancel);
					activity.updateMenuItem(cancelItem, true, !activity.cancelRequested, activity
                        .cancelRequested ? R.drawable.ic_action_cancel_disabled : R.drawable.ic_action_cancel);
				}
				catch(Exception e) {}
				activity.updateTitleField(null, false);
			}
			else
			{
				try 
				{
					final MenuItem uploadItem = activity.optionsMenu.findItem(R.id.action_upload);
					activity.updateMenuItem(uploadItem, true, true, R.drawable.ic_action_upload);
					MenuItem cancelItem = activity.optionsMenu.findItem(R.id.action_cancel);
					activity.updateMenuItem(cancelItem, false, false, R.drawable.ic_action_cancel_disabled);
				}
				catch(Exception e) {}
				activity.updateTitleField(null, true);
				// Once the upload is no longer busy, an activity with uploadStarted set closes
				// itself.
				if (activity.uploadStarted)
				{
					activity.finish();
				}
			}
			// Status text priority: completion, then a percentage while data is sent, then other
			// busy status strings, then canceled, then failed with its reason; an idle intent with
			// none of these flags leaves the text unchanged.
			if (!activity.uploadInProgress && uploadSucceeded)
			{
				activity.setStatusText(activity.getString(R.string.uploadComplete));
				// Cleared before refreshViews so the views show no file loaded after a completed
				// upload.
				activity.fileLoaded = false;
				activity.refreshViews();
			}
			else
			{
				if (activity.uploadInProgress && statusString == "Sending file data to server")
				{
					// For example, progress 37 gives the uploading label followed by 37%, and the
					// bar is set to 37.
					activity.setStatusText(activity.getString(R.string.uploading) + uploadProgress + "%");
					activity.setUploadProgress(uploadProgress);
				}
				else
				{
					if (activity.uploadInProgress)
					{
						activity.setStatusText(activity.getString(R.string.uploading) + statusString);
					}
					else
					{
						if (cancelSucceeded)
						{
							// A canceled upload clears the video URL and greys out the View
							// action.
							activity.videoUrl = "";
							try
							{
								final MenuItem viewItem = activity.optionsMenu.findItem(R.id.action_view);
								activity.updateMenuItem(viewItem, true, false, R.drawable.ic_action_web_site_disabled);
							}
							catch(Exception e) {}
							activity.setStatusText(activity.getString(R.string.uploadCanceled));
						}
						else
						{
							if (uploadFailed)
							{
								activity.setStatusText(activity.getString(R.string.uploadFailed) + ": " + failReason);
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any other failure in the updates is logged instead of leaving onReceive.
			activity.errorLogger.logError(ex, "onReceive", getClass().getSimpleName());
		}
	}
}
