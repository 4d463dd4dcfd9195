/*
 * Logs the status of a wearable putDataItem request when it completes, using the service only for
 * its log tag.
 */
package com.velbetra.ilos.uploader.screencap;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

final class DataItemResultCallback implements ResultCallback<DataApi.DataItemResult>{

	private ScreencapService service;
	DataItemResultCallback(ScreencapService service) {
		this.service = service;
	}

	@Override
	public final void onResult(final DataApi.DataItemResult result) {
		Log.d(service.logTag, "putDataItem status: " + result.getStatus().toString());
	}
}
