/*
 * Binder for UploadService; it keeps no reference to the service it is given.
 */
package com.velbetra.ilos.uploader;

import android.os.Binder;

public final class UploadServiceBinder
    extends Binder
{
	
	public UploadServiceBinder(UploadService service)
	{
	}
}
