/*
 * Re-sends any broadcast it receives, with all its extras, as an in-process local broadcast with
 * the BROADCASTTO action that ControlReceiver listens for.
 */
package com.velbetra.ilos.uploader.screencap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ScreencapControlReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent sendIntent = new Intent(
			"com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO");
		sendIntent.putExtras(intent.getExtras());
		LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
	}
}
