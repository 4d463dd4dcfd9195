/*
 * Timer task that re-sends the listener's broadcast intent through the app-local broadcast
 * manager, reading the field at run time, so it always sends the newest intent.
 */
package com.velbetra.ilos.uploader;

import android.support.v4.content.LocalBroadcastManager;

import java.util.TimerTask;

final class BroadcastProgressTask extends TimerTask
{
	private UploadProgressListener listener;

	BroadcastProgressTask(UploadProgressListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void run()
	{
		LocalBroadcastManager.getInstance(listener.service.getApplicationContext()).sendBroadcast(listener.broadcastIntent);
	}
}
