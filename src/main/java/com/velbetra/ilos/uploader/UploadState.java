/*
 * Plain holder for a file source, launch flags, tokens, video URL and copy task; the constructor
 * sets none of them.
 */
package com.velbetra.ilos.uploader;

import android.net.Uri;

final class UploadState
{
	public String filePath;
	public Uri sourceUri;
	public Boolean internalLaunch;
	public Boolean launchFromScreencap;
	public String deviceToken;
	public String userToken;
	public String videoUrl;
	public SafFileCopyTask safTask;

	UploadState(UploadActivity activity)
	{
	}
}
