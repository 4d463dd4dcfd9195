/*
 * Copies a file picked through the Storage Access Framework into the activity's upload cache
 * directory on a background thread, then hands the cached path to the activity to load on the UI
 * thread. The background work sets shared fields (message, style, value, cancelable, busy) and
 * calls publishProgress; onProgressUpdate then reads those fields on the UI thread to show or hide
 * the activity's progress dialog. The activity field can be null, so background steps call
 * waitForActivity before touching it and the UI callbacks skip their work while it is absent.
 */
package com.velbetra.ilos.uploader;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import com.velbetra.ilos.logging.EventLogger;
import com.velbetra.ilos.tools.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class SafFileCopyTask extends AsyncTask<Uri, Void, Void> 
{
    /**
     * Package-visible and null-checked throughout.
     */
    UploadActivity activity;
    private int progressValue = 0;
    private String progressMessage;
    private boolean cancelable;
    private boolean paused;
    private boolean indeterminate;
    private int progressStyle;
    private int maxProgress;
    /**
     * When true the next progress update shows the dialog; when false it hides it.
     */
    private boolean busy;
    private InputStream inputStream;
    private FileOutputStream outputStream;
    private File destFile;
    private File destDir;
    private String fileName;
    private Context context = null;
    private EventLogger errorReporter = EventLogger.getInstance();
	
	SafFileCopyTask(UploadActivity activity) 
	{
        super();
		this.activity = null;
		progressMessage = "";
        cancelable=true;
		paused=false;
        indeterminate=true;
		progressStyle=ProgressDialog.STYLE_SPINNER;
        maxProgress=100;
        busy=false;
		this.activity = activity;
	}

	private Void copyFromUri(Uri... params) 
	{
		try 
		{
            Uri fileUri = params[0];
			waitForActivity();
			context = activity.getApplicationContext();
			destDir = activity.uploadCacheDir;
			progressMessage = context.getString(R.string.safProgressDialogFetching);
			// Fetching phase: a spinner that cannot be dismissed while the stream is opened.
			cancelable = false;
			paused = false;
			indeterminate = true;
			progressStyle = ProgressDialog.STYLE_SPINNER;
			busy = true;
			publishProgress();
			try 
			{
				inputStream = context.getContentResolver().openInputStream(fileUri);
			}
			catch(Exception e)
			{
				// Any failure to open the URI hides the dialog, shows the unavailable toast and
				// ends the task.
				errorReporter.logError(e, "setSAFFile", "UploadActivivty");
				busy = false;
				publishProgress();
				showFileUnavailable();
				return null;
			}		
			progressMessage = context.getString(R.string.safProgressDialogCaching);
			publishProgress();
			// Checked before the destination file exists, so a cancel here leaves nothing on disk.
			if (isCancelled())
			{
				inputStream.close();
				return null;
			}
			fileName = UriUtils.getFileName(fileUri, context);
			destFile = new File(destDir, fileName);
			// The name comes from the provider; the canonical-path check rejects a destination
			// outside destDir, so a name like ../x.mp4 raises FileNotFoundException and ends in
			// the unavailable toast.
			if (!isInsideDir(destFile, destDir))
			{
				inputStream.close();
				throw new FileNotFoundException(fileName);
			}
			destFile.deleteOnExit();
			outputStream = new FileOutputStream(destFile);
			// Size comes from OpenableColumns.SIZE; a missing cursor, an empty result or a null
			// value leaves 0, which selects the spinner and skips per-chunk progress.
			Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null, null);
			long fileSize = 0;
			if (cursor != null && cursor.moveToFirst()) 
			{
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				if (!cursor.isNull(sizeIndex)) 
				{
					fileSize = cursor.getLong(sizeIndex);
				}
			}
			if (cursor != null) cursor.close();
			// Hides the fetching dialog, then polls every 100 ms for up to 500 ms while the dialog
			// still exists before showing the copy dialog.
			busy = false;
            long fetchTime = System.currentTimeMillis();
			publishProgress();
			while(activity != null && System.currentTimeMillis() - fetchTime < 500 && activity.progressDialog != null)
			{
				SystemClock.sleep(100);
			}
			progressMessage = context.getString(R.string.safProgressDialogCaching);
			cancelable = true;
			paused = false;
			if (fileSize > 0) 
			{
                cancelable = true;
				paused = false;
                indeterminate = false;
				progressStyle = ProgressDialog.STYLE_HORIZONTAL;
			}
			else
			{
                cancelable = true;
				paused = false;
				indeterminate = true;
                progressStyle = ProgressDialog.STYLE_SPINNER;
			}
			progressValue = 0;
			maxProgress = 100;
			busy = true;
			long startTime = System.currentTimeMillis();
			publishProgress();
			long total = 0;
			int bufferSize = 1024 * 256; //256 kB buffer
			byte[] buffer = new byte[bufferSize];
			int bytesRead = 0;
			while ((bytesRead = inputStream.read(buffer)) != -1) 
			{
				// Checked after each read, so the chunk just read is dropped rather than written.
				if(isCancelled())
				{
					break;
				}
				outputStream.write(buffer, 0, bytesRead);
				total += bytesRead;
				if (fileSize > 0) 
				{
					// Percent copied, computed in long before the cast: 64 MB done of a 256 MB
					// file gives 64*100/256 = 25.
					progressValue = (int)(total * 100 / fileSize);
					publishProgress();
				}
			}
			outputStream.close();
			inputStream.close();
			if(isCancelled())
			{
				// A canceled copy leaves a partial file, which is deleted before the activity's
				// selection is reset.
				destFile.delete();
				waitForActivity();
				activity.resetSelection();
				return null;
			}
			// Same bounded wait as before, measured from the start of the copy, so a fast copy
			// still keeps the dialog up briefly.
			while(activity != null && System.currentTimeMillis() - startTime < 500 && activity.progressDialog != null)
			{
				SystemClock.sleep(100);
			}
			waitForActivity();
			// Set before the cached path is handed over below.
			activity.deleteFileAfterUpload = true;
			busy = false;
			publishProgress();
			String cachedFilePath = destFile.getPath();
			waitForActivity();
            // Loading the file touches views, so it is posted to the UI thread.
            activity.runOnUiThread(new LoadFileRunnable(activity, cachedFilePath));
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			errorReporter.logError(e, "setSAFFile", "UploadActivivty");
			busy = false;
			publishProgress();
			waitForActivity();
			showFileUnavailable();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			errorReporter.logError(e, "setSAFFile", "UploadActivivty");
			busy = false;
			publishProgress();
			waitForActivity();
			showFileUnavailable();
		}
		finally
		{
			// Both streams are closed on every path; closing one already closed does nothing.
			try { if (inputStream != null) inputStream.close(); } catch (IOException e) {}
			try { if (outputStream != null) outputStream.close(); } catch (IOException e) {}
		}
		return null;
	}
	
	@Override
	protected final Void doInBackground(Uri... params) 
	{
        return copyFromUri(params);
	}
	
	@Override 
	protected final void onProgressUpdate(Void... unused)
	{
		if (activity == null) 
		{
			Log.w("RotationAsync", "onProgressUpdate() skipped -- no activity");
		}
		else 
		{
			// A canceled task always hides the dialog, even if busy is still set.
			if (busy && !isCancelled())
			{
                activity.showProgress(progressMessage, cancelable, false, indeterminate, progressStyle, progressValue, maxProgress);
				activity.setProgressValue(progressValue);
				activity.setProgressMessage(progressMessage);
			}
			else
			{
                activity.hideProgress();
			}
		}
	}	
	
	@Override
	protected final void onPostExecute(Void unused) 
	{
		if (activity == null) 
		{
			Log.w("RotationAsync", "onPostExecute() skipped -- no activity");
		}
		else 
		{
            activity.hideProgress();
		}
	}

	// A toast needs the UI thread; this task's work runs on a background one.
	private void showFileUnavailable()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, R.string.safFileUnavailable, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved before the prefix test.
	 * Appending the separator keeps a sibling such as cache2 from matching cache. A null dir falls
	 * back to the current working directory.
	 */
	private static boolean isInsideDir(File file, File dir) throws IOException
	{
		String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
		{
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Blocks the caller, polling every 100 ms, until activity is set; there is no timeout, and an
	 * interrupt is printed while the loop carries on.
	 */
	final void waitForActivity()
	{
		while(activity == null) 
		{
			try 
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}

    /**
     * publishProgress is protected, so code outside the task triggers a progress update through
     * this method.
     */
    final void notifyProgress()
    {
        publishProgress();
    }
}
