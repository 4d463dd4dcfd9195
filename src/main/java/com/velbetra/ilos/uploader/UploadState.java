package com.velbetra.ilos.uploader;

import android.net.Uri;

/**
 * Holds the selection, copy task and tokens for one upload. The constructor sets nothing.
 */
final class UploadState
{
	public boolean isAvailable;
	public boolean isLocalFile;
	public String title;
	public Uri fileUri;
	public SafFileCopyTask copyTask;
	public String uploadToken;
	public String deviceToken;
	public String userToken;

	UploadState(UploadActivity activity)
	{
	}
}
