/*
 * Turns each event of the service's upload into a local status broadcast and keeps the service's
 * notifications in step. Every event cancels the previous repeat timer, rebuilds broadcastIntent
 * from event and service fields, updates or clears notifications, and sends the broadcast. While
 * the event is busy, a new timer then re-sends that intent every 500 ms through
 * BroadcastProgressTask. Any event that is not busy stops the service.
 */
package com.velbetra.ilos.uploader;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.velbetra.ilos.logging.UploadEvent;
import com.velbetra.ilos.logging.UploadListener;

import java.util.Timer;

final class UploadProgressListener implements UploadListener
{
	final UploadService service;
	/**
	 * Read by BroadcastProgressTask on the timer thread; the previous timer is canceled at the
	 * start of onEvent, before this field is replaced.
	 */
	Intent broadcastIntent;
	/**
	 * Canceled at the start of each event and created again only for busy events.
	 */
	private Timer timer;
	/**
	 * Notification updates are throttled to events more than 15 ms after the last send.
	 */
	private long lastSendTime;

	UploadProgressListener(UploadService service)
	{
		this.service = service;
		lastSendTime = System.currentTimeMillis();
	}
	
	@Override
	public final void onEvent(UploadEvent event)
	{
		// Stops the old repeating broadcast so it does not keep sending the previous intent
		// alongside the new one.
		if (timer != null)
		{
			timer.cancel();
		}
		boolean timeToSend = false;
		// Example: with events 10 and 20 ms after the last send, only the second sets timeToSend
		// and moves lastSendTime to its own time.
		if (System.currentTimeMillis() - lastSendTime > 15)
		{
			timeToSend = true;
			lastSendTime = System.currentTimeMillis();
		}
		broadcastIntent = new Intent("com.velbetra.ilos.uploader.UploadService.BROADCAST");
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_UPLOADID", service.uploadId);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_PROGRESS", event.progress);
		// The file path is sent when the service has a file, otherwise the source URI, so a
		// receiver gets at most one of the two.
		if (service.file != null)
		{
			broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FILEPATH", service.file.getPath());
		}
		else if (service.sourceUri != null)
		{
			broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_SOURCEURI", service.sourceUri);
		}
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FILENAME", service.fileName);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_DEVSERVER", service.devServer);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADTOKEN", service.uploadToken);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADTOKENTYPE", service.tokenType);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_VIDEOTITLE", service.videoTitle);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_ISBUSY", event.busy);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADCANCELED", event.canceled);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADFAILED", event.failed);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_UPLOADWORKED", event.worked);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_STATUSSTRING", event.statusString);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FAILREASON", event.failReason);
		broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_ISCANCELING", event.canceling);
        if (event.videoUrl != null)
        {
			broadcastIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_VIDEOURL", event.videoUrl);
		}
		if (event.busy)
		{
			// The ongoing notification with progress 0 appears only before uploadInProgress is
			// set, and only when the throttle allows.
			if (timeToSend && !service.uploadInProgress)
			{
				service.showUploadNotification(service.getString(R.string.notificationOngoingUploadingTitle),
					service.videoTitle, 0, broadcastIntent.getExtras());
			}
		}
		else
		{
			// Not busy: the ongoing notification goes away, the in-progress notification is
			// canceled if one was up, and the service stops itself.
			service.hideUploadNotification(null);
			if (service.uploadInProgress)
			{
				service.cancelNotification(150);
			}
			service.stopSelf();
		}
		// Completion: the cached file is deleted when the service was told to, then a notification
		// opens StartupActivity with the tokens, upload id and video URL.
		if (!event.busy && event.worked)
        {
			service.notificationBuilder = new NotificationCompat.Builder(service.getApplicationContext());
			service.notificationBuilder.setSmallIcon(R.drawable.logo);
			service.notificationBuilder.setContentTitle(service.getString(R.string.uploadComplete) + ": " + service.videoTitle);
			service.notificationBuilder.setContentText(service.getString(R.string.notificationUploadCompleteMessage));
			if(service.file != null && service.shouldDeleteFile)
			{
				service.file.delete();
			}
			Intent notifyUploadCompleteIntent = new Intent(service.getApplicationContext(), StartupActivity.class);
			notifyUploadCompleteIntent.putExtra("uploadNotificationType", "uploadNotificationDone");
			notifyUploadCompleteIntent.putExtra("userToken", service.userToken);
			notifyUploadCompleteIntent.putExtra("deviceToken", service.deviceToken);
			notifyUploadCompleteIntent.putExtra("uploadToken", service.uploadToken);
			notifyUploadCompleteIntent.putExtra("tokenType", service.tokenType);
			notifyUploadCompleteIntent.putExtra("devServer", service.devServer);
			notifyUploadCompleteIntent.putExtra("uploadID", service.uploadId);
			notifyUploadCompleteIntent.putExtra("videoURL", event.videoUrl);
			// The upload id as request code gives each upload its own PendingIntent;
			// FLAG_UPDATE_CURRENT refreshes its extras if the id repeats.
			PendingIntent pendingNotifyUploadCompleteIntent = PendingIntent.getActivity(service.getApplicationContext(), service.uploadId,
				notifyUploadCompleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notificationBuilder.setContentIntent(pendingNotifyUploadCompleteIntent);
			// Tagging with the upload id lets completion notices for different uploads stand side
			// by side.
			service.notificationManager.notify((Integer.toString(service.uploadId)), 160, service.notificationBuilder.build());
		}
		else if (event.busy)
		{
			if(event.statusString == "Sending file data to server")
			{
				if (timeToSend)
				{
					// The title carries the percentage, for example the ongoing title followed by
					// ": 42%", with the bar at 42.
					service.showUploadNotification(service.getString(R.string.notificationOngoingUploadingTitle) +
                        ": " + event.progress + "%", service.videoTitle, event.progress, broadcastIntent.getExtras());
				}
			}
			else
			{
				if (timeToSend)
				{
				}
			}
		}
		else if(!event.canceled && event.failed)
		{
			service.notificationBuilder = new NotificationCompat.Builder(service.getApplicationContext());
			service.notificationBuilder.setSmallIcon(R.drawable.logo);
			service.notificationBuilder.setContentTitle(service.getString(R.string.uploadFailed) + ": " + service.videoTitle);
			service.notificationBuilder.setContentText(event.failReason);
			Intent notifyUploadFailedIntent = new Intent(service.getApplicationContext(), StartupActivity.class);
			notifyUploadFailedIntent.putExtra("uploadNotificationType", "uploadNotificationFailed");
			notifyUploadFailedIntent.putExtra("userToken", service.userToken);
			notifyUploadFailedIntent.putExtra("deviceToken", service.deviceToken);
			notifyUploadFailedIntent.putExtra("uploadToken", service.uploadToken);
			notifyUploadFailedIntent.putExtra("tokenType", service.tokenType);
			notifyUploadFailedIntent.putExtra("devServer", service.devServer);
			notifyUploadFailedIntent.putExtra("uploadID", service.uploadId);
			notifyUploadFailedIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FAILREASON", event.failReason);
			PendingIntent pendingNotifyUploadFailedIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, notifyUploadFailedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			service.notificationBuilder.setContentIntent(pendingNotifyUploadFailedIntent);
			service.notificationManager.notify(160, service.notificationBuilder.build());
		}
		// Sent on every event, after the notifications are updated.
		LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(broadcastIntent);
		if (event.busy)
		{
			// First re-send after 500 ms, then every 500 ms until the next event cancels it, so
			// receivers registered between events still get the current status.
			timer = new Timer();
			timer.scheduleAtFixedRate(new BroadcastProgressTask(this), 500, 500);
		}
	}
}
