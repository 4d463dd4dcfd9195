/*
 * Binder returned by ScreencapService.onBind; it declares no methods of its own.
 */
package com.velbetra.ilos.uploader.screencap;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	public ServiceBinder(ScreencapService service) {
	}
}
