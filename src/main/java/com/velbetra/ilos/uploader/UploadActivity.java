/*
 * Lets a user pick a video, shows its thumbnail and size, and starts an upload by handing the file
 * path or content URI to UploadService through an intent. onCreate fills the screen from one of
 * three sources: state retained across a configuration change, extras from an internal launch, or
 * extras from an upload notification. A selection goes through loadFile for local paths,
 * loadSourceUri for content URIs read in place, or startUriLoad, which copies document URIs with a
 * SafFileCopyTask. Upload status comes back as local broadcasts to uploadReceiver, and
 * cancellation goes out as a local broadcast tagged with uploadId. View updates are posted through
 * runOnUiThread helpers, so background code can call them.
 */
package com.velbetra.ilos.uploader;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velbetra.ilos.logging.EventLogger;
import com.velbetra.ilos.tools.FormatUtils;
import com.velbetra.ilos.tools.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class UploadActivity extends ActionBarActivity {
	// Hard coded toggle for dev environment; passed to the upload service
	private Boolean devServer = false;
	
	// Broadcast receiver for upload status updates from UploadService
	private UploadStatusReceiver uploadReceiver = new UploadStatusReceiver(this);
	/**
	 * Matches the local broadcast action that UploadService status updates use. uploadReceiver is
	 * registered with it in onCreate and unregistered in onDestroy.
	 */
	private IntentFilter uploadFilter;
	
	// Notification manager for handling cancellation of info notifications
	private NotificationManager notificationManager;
	
	// Network connectivity monitor
	private NetworkStateReceiver networkMonitor;
	
	// User-facing widgets
	private Tracker tracker;
	EditText titleEdittext;
	private TextView fileSizeTextview;
	private TextView thumbnailTextview;
	ImageView selectedImageView;
	ProgressDialog progressDialog;
	/**
	 * Null until onCreateOptionsMenu runs. The cancel branch of onOptionsItemSelected reads an
	 * item from it.
	 */
	Menu optionsMenu;

	// Activity input listeners
	private ActivityInputListener activityInputListener = new ActivityInputListener(this);
	
	// App state
	Boolean fileLoaded = false;
	Boolean deleteFileAfterUpload = false;
	Boolean internalLaunch = false;
	private Boolean launchFromScreencap = false;
	private String userToken = "";
	private String deviceToken = "";
	/**
	 * Set only for content URIs that are read in place. startUpload sends it only when
	 * selectedFile is null.
	 */
	Uri sourceUri;
	private String fileName;
	File selectedFile;

	// Access already-uploaded video
	String videoUrl = "";
	
	// Current upload
	int uploadId = 0;
	/**
	 * The cancel action sends its broadcast only while uploadInProgress is true and
	 * cancelRequested is false.
	 */
	Boolean uploadInProgress = false;
	Boolean menuCreated = false;
	Boolean uploadStarted = false;
	Boolean cancelRequested = false;

	// Caching and preference storage
	private File cacheDir;
	private File thumbnailDir;
	File uploadCacheDir;
	private SharedPreferences prefs;
	
	// Error logging
	EventLogger errorLogger = EventLogger.getInstance();
	
	// SAF tasks
	SafFileCopyTask safCopyTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the shared Tracker instance.
		IlosApp application = (IlosApp) getApplication();
		tracker = application.getTracker(
				TrackerId.APP_TRACKER);
		tracker.setScreenName("Upload");

		setContentView(R.layout.activity_upload);
		// mkdir creates only the last folder level, which works because the app cache dir already
		// exists. An existing folder is left as it is.
		cacheDir = getApplicationContext().getCacheDir();
		thumbnailDir = new File(cacheDir.toString() + File.separator + "thumbnails");
		thumbnailDir.mkdir();
		uploadCacheDir = new File(cacheDir.toString() + File.separator + "uploadcache");
		uploadCacheDir.mkdir();
		
		prefs = getSharedPreferences(
			      "ilosUploadPrefs", Context.MODE_PRIVATE);
		prefs.edit();
		
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		
		networkMonitor = new NetworkStateReceiver(this);
		networkMonitor.register();

		titleEdittext = (EditText) findViewById(R.id.editText);
		titleEdittext.addTextChangedListener(activityInputListener);

		fileSizeTextview = (TextView) findViewById(R.id.textViewFileSize);
		thumbnailTextview = (TextView) findViewById(R.id.textViewThumbnail);
		findViewById(R.id.progressBar);
		
		// Setting up file selection listeners, views, and video holder objects
		selectedImageView = (ImageView) findViewById(R.id.imageView);
		selectedImageView.setClickable(true);
		selectedImageView.setOnClickListener(activityInputListener);

		setStatusText("");
		
		// Listen for upload status broadcasts
		uploadFilter = new IntentFilter("com.velbetra.ilos.uploader.UploadService.BROADCAST");
		// Registered before any state is restored, so status broadcasts from an upload that is
		// already running are received from the start.
		LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, uploadFilter);
		
		// Non-null only when onRetainCustomNonConfigurationInstance handed over an UploadState
		// across a configuration change. As a result, the analytics view hit is sent only on a
		// fresh start.
		UploadState state = (UploadState) getLastCustomNonConfigurationInstance();
		if (state == null) { //No state stored, make a new one
			tracker.send(new HitBuilders.AppViewBuilder().build());
			Intent i = getIntent();
			
			if (i.getBooleanExtra("internalLaunch", false)) {
				// This instance was started internally for a select-and-upload operation
				internalLaunch = true;
				userToken = i.getStringExtra("userToken");
				deviceToken = i.getStringExtra("deviceToken");
				launchFromScreencap = i.getBooleanExtra("launchFromScreencap", false);
				if (i.hasExtra("fileLocationUri")) {
					// Load file from URI
					Uri fileLocationUri = i.getParcelableExtra("fileLocationUri");
					// Tries to turn the URI into a local path via the DATA column. Any failure
					// falls to the catch and the SAF copy path, including a missing column, a null
					// path or a provider that cannot be queried.
					try {
						String[] projection={MediaStore.Files.FileColumns.DATA};
						CursorLoader loader = new CursorLoader(this,fileLocationUri, projection, null, null, null);
						Cursor imageCursor = loader.loadInBackground();
						int cursorIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
						imageCursor.moveToFirst();
						String filePathFromCursor = imageCursor.getString(cursorIndex);
						imageCursor.close();
						loadFile(filePathFromCursor);
					} catch (Exception e) {
						// Import from non-local URI - throw to SAF...				
						startUriLoad(fileLocationUri);
						Toast.makeText(UploadActivity.this, getString(R.string.safFileUnavailable), Toast.LENGTH_LONG).show();
					}
				} else if (i.hasExtra("filePath")){
					// Load file from path
					loadFile(i.getStringExtra("filePath"));
					// selectedFile was set by the loadFile call just above, so its name is
					// available here.
					if(i.getBooleanExtra("prepopulateTitleWithFileName", false)) {
						titleEdittext.setText(selectedFile.getName());
						titleEdittext.setSelection(selectedFile.getName().length());
					}
				}
				refreshViews();
			}
			// Checked separately from internalLaunch, so a launch intent that carries both sets of
			// extras runs both blocks.
			if (i.hasExtra("uploadNotificationType")) {
				// Activity was started from an upload notification
				internalLaunch = true;
				userToken = i.getStringExtra("userToken");
				deviceToken = i.getStringExtra("deviceToken");
				titleEdittext.setText(i.getStringExtra("videoTitle"));
				if (i.getStringExtra("uploadNotificationType").equals("uploadNotificationInProgress")) {
					titleEdittext.setEnabled(false);
					videoUrl = i.getStringExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_VIDEOURL");
					setUploadProgress(i.getIntExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_PROGRESS", 0));
					setStatusText(getString(R.string.uploading) + i.getIntExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_PROGRESS", 0) + "%");
					// Runs on its own thread rather than the UI thread. Its UI work goes through
					// the runOnUiThread helpers.
					new Thread(new UploadMenuInitializer(this)).start();
				} else if (i.getStringExtra("uploadNotificationType").equals("uploadNotificationFailed")) {
					setStatusText(getString(R.string.uploadFailed) + ": " + i.getStringExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_STATUS_FAILREASON"));
				}
				// When both extras are present, the file path wins.
				if (i.hasExtra("filePath")) {
					loadFile(i.getStringExtra("filePath"));
				} else if (i.hasExtra("sourceUri")) {
					loadSourceUri(i.getParcelableExtra("sourceUri"));
				}
			}
		} else {
			// Restore state object contents
			internalLaunch = state.internalLaunch;
			userToken = state.userToken;
			deviceToken = state.deviceToken;
			videoUrl = state.videoUrl;
			launchFromScreencap = state.launchFromScreencap;
			if (state.sourceUri != null) loadSourceUri(state.sourceUri);
			// When both values are present, loadFile runs last, so the thumbnail and size shown
			// come from the file.
			if (state.filePath != null) loadFile(state.filePath);
			safCopyTask = state.safTask;
			if (safCopyTask != null) {
				// Reattaches the running copy task, whose activity reference was cleared when the
				// old instance retained it.
				safCopyTask.activity = this;
				// Reenable progress dialog
				safCopyTask.waitForActivity();
			}
			refreshViews();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();

		if (Intent.ACTION_SEND.equals(action)){
			intent.getType();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) { 
		// Request code 0 is the one selectVideoFile uses for the chooser.
		case 0: //Load file by URI
			if (resultCode == RESULT_OK) {
				// Cleared first, so a file or URI from the previous selection cannot be sent with
				// the new upload.
				resetSelection();
				Uri sourceUri = data.getData();
				if (sourceUri.getScheme().equals("content") && sourceUri.getPath().startsWith("/document")) {
					startUriLoad(sourceUri);
				} else if (sourceUri.getScheme().equals("file")) {
				loadFile(sourceUri.getPath());
				} else {
					loadSourceUri(sourceUri);
				}
				// The progress bar of an earlier upload is reset to empty for the new selection.
				setUploadProgress(0);
			}
	    }
	}

	final void loadSourceUri(Uri sourceUri) {
		this.sourceUri = sourceUri;
		// A file URI becomes a plain path, and sourceUri is cleared so that startUpload sends
		// filePath instead.
		if (sourceUri.getScheme().equals("file")) {
			loadFile(sourceUri.getPath());
			this.sourceUri = null;
		} else {
			Bitmap thumb = null;
			
			if (sourceUri.getScheme().equals("content")) {
				String[] idProjection={MediaStore.Video.Media._ID};
				// For the media provider, the row _ID is looked up and MediaStore is asked for its
				// MINI_KIND thumbnail. inSampleSize 1 decodes that thumbnail at full size.
				if (sourceUri.getAuthority().equals("media")) {
					//local video
					CursorLoader cl = new CursorLoader(this, sourceUri, idProjection, null, null, null);
					
					Cursor videoCursor = cl.loadInBackground();
					int columnIndex = videoCursor
							.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
					videoCursor.moveToFirst();
					long videoId = videoCursor.getLong(columnIndex);
					videoCursor.close();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					thumb = MediaStore.Video.Thumbnails.getThumbnail(
							this.getContentResolver(), videoId,
							MediaStore.Video.Thumbnails.MINI_KIND, opts);
				} else {
					// MediaMetadataRetriever.setDataSource(Context, Uri) needs API 10. Any failure
					// here leaves thumb null, which shows the unavailable text below.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						try {
							MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
							  mediaMetadataRetriever.setDataSource(this, sourceUri);
							  thumb = mediaMetadataRetriever.getFrameAtTime();
							  mediaMetadataRetriever.release();
							} catch(Exception ex) {}
					}
				}
			}

			try {
				// Opening and closing a stream only checks that the URI is readable. If it throws
				// FileNotFoundException, fileLoaded stays false and a toast is shown instead.
				InputStream isVerifyUri = this.getContentResolver().openInputStream(sourceUri);
				isVerifyUri.close();
				fileLoaded = true;
			    selectedImageView.setImageBitmap(thumb);
			    if (thumb != null)
			    	thumbnailTextview.setVisibility(View.INVISIBLE);
			    else {
			    	thumbnailTextview.setText(R.string.thumbnailUnavailable);
			    	thumbnailTextview.setVisibility(View.VISIBLE);
			    }
			    fileName = UriUtils.getFileName(sourceUri, this);
			    // Name and size come from UriUtils because a content URI has no File to ask.
			    fileSizeTextview.setText(getString(R.string.fileSizeLabel)+ FormatUtils.humanReadableByteCount(UriUtils.getFileSize(sourceUri, this), false));
			} catch(FileNotFoundException e){
				Toast.makeText(this, getString(R.string.safFileUnavailable), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
			refreshViews();
		}
	}
	
	/**
	 * Posted to the UI thread, so background callers can change the action bar item.
	 */
	final void updateMenuItem(final MenuItem item, final boolean newVisible, final boolean newEnabled, final int newIconId) {
		runOnUiThread(new MenuItemUpdateRunnable(this, item, newVisible, newEnabled, newIconId));
	}

	final void updateTitleField(String text, boolean enabled) {
		runOnUiThread(new TitleFieldRunnable(this, text, enabled));
	}

	private void updateUploadState(String message, Boolean finished) {
		runOnUiThread(new UploadStateUpdater(this, null, finished));
	}

	// Copies the document behind a SAF URI in the background
	private void startUriLoad(Uri uri) {
		// Kept in safCopyTask so onRetainCustomNonConfigurationInstance can pass the running copy
		// on to the next instance.
		safCopyTask = new SafFileCopyTask(this);
		safCopyTask.execute(uri);
	}
	
	final void refreshViews() {
		runOnUiThread(new UploadMenuUpdater(this));
	}
	
	/**
	 * No existence check is made here. A missing path reports File.length() as 0 bytes.
	 */
	final void loadFile(String filePath) {
	    selectedFile = new File(filePath);
	    fileName = selectedFile.getName();
	    
	    String fileSizeStr = FormatUtils.humanReadableByteCount(selectedFile.length(), false);
	    fileSizeTextview.setText(getString(R.string.fileSizeLabel) + fileSizeStr);
	    
    
		Bitmap thumb;
		// The cache key holds a hash of the whole path, so a file of the same name in another
		// folder gets a thumbnail of its own.
		File cachedThumb = new File(thumbnailDir.toString() + File.separator + Integer.toHexString(selectedFile.getAbsolutePath().hashCode()) + "-" + selectedFile.getName() + ".png");
        if(cachedThumb.exists()){
            //cached image
            thumb = BitmapFactory.decodeFile(cachedThumb.getPath());
        }
        else {
            // createVideoThumbnail returns null when the video cannot be decoded. compress then
            // throws, and the catch handles it.
            thumb = ThumbnailUtils.createVideoThumbnail(filePath,
            		MediaStore.Video.Thumbnails.MINI_KIND);
            FileOutputStream out = null;

            try {
            	out = new FileOutputStream(cachedThumb);
                // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                thumb.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
                // No empty file is left behind to be read as this file's thumbnail later.
                cachedThumb.delete();
            } finally {
                try {out.close();} catch(Throwable ignore) {}
            }
        }
	    
	    selectedImageView.setImageBitmap(thumb);
	    thumbnailTextview.setText(R.string.thumbnailUnavailable);
	    // The unavailable text is shown only when no thumbnail could be made or read.
	    thumbnailTextview.setVisibility(thumb != null ? View.INVISIBLE : View.VISIBLE);
	    
	    if (selectedFile != null) fileLoaded = true;
		refreshViews();
	}
	
	/**
	 * Clears both the file and the URI selection, and deleteFileAfterUpload, so the next upload
	 * carries none of the previous choice.
	 */
	final void resetSelection(){
		sourceUri = null;
		fileLoaded = false;
		deleteFileAfterUpload = false;
    	selectedFile = null;
    	fileName = null;

    	fileSizeTextview.setText("" + getString(R.string.fileSizeLabel));
    	selectedImageView.setImageBitmap(null);
    	thumbnailTextview.setText(R.string.thumbnailTapSelect);
	    thumbnailTextview.setVisibility(View.VISIBLE);

	    refreshViews();
	}

	// Tapping the thumbnail opens the video chooser
	final void selectVideoFile() {
		Intent chooserIntent = new Intent();
		chooserIntent.setAction(Intent.ACTION_GET_CONTENT);
		chooserIntent.setType("video/*");
		try {
			// Request code 0 routes the result to the first case of onActivityResult.
			startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selectVideoFile)), 0);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.noVideoSelector), Toast.LENGTH_SHORT).show();
			try {
				// The anonymous class's enclosing method gives the name selectVideoFile for the
				// log entry. Any failure while logging is ignored so the toast still stands.
				errorLogger.logException(e, new Object(){}.getClass().getEnclosingMethod().getName(), "UploadActivity");
			} catch (Exception ignore) {}
		}
	}
	
	/**
	 * The cancel listener is removed before the field is cleared so a late cancel no longer
	 * reaches SafCopyCancelListener, and the next showProgress builds a new dialog.
	 */
	final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.setOnCancelListener(null);
			progressDialog = null;
		}
	}
	
	/**
	 * Expects a dialog from showProgress. Call it only between showProgress and hideProgress.
	 */
	final void setProgressValue(int progress) {
		progressDialog.setProgress(progress);
	}

	final void setProgressMessage(String message){
		progressDialog.setMessage(message);
	}
	
	/**
	 * Does nothing while a dialog already exists, so every argument of a second call is ignored
	 * until hideProgress clears the field.
	 */
	final void showProgress(String message, boolean isCancelable, boolean isCanceledOnTouchOutside, boolean isIndeterminate, int progressStyle, int initialProgress, int maxProgress) {
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(isCancelable);
			progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			progressDialog.setIndeterminate(isIndeterminate);
			progressDialog.setProgressStyle(progressStyle);
			progressDialog.setProgress(initialProgress);
			progressDialog.setMax(maxProgress);
			// An empty number format hides the current/max counter under the bar.
			progressDialog.setProgressNumberFormat("");
			progressDialog.setOnCancelListener(new SafCopyCancelListener(this));
			progressDialog.show();
        }
    }

	/**
	 * Extras are read by UploadService. When both selectedFile and sourceUri are set, only the
	 * file path is sent.
	 */
	public final void startUpload() {
		// New id in 0 to 654897515 for every upload; the same value tags the notification
		// cancelled on view and the cancel broadcast, so it must stay unchanged while the upload
		// runs.
		uploadId = new Random().nextInt(654897516);
		Intent uploadIntent = new Intent(this, UploadService.class);
		uploadIntent.putExtra("userToken", userToken);
		uploadIntent.putExtra("deviceToken", deviceToken);
		
		if (selectedFile != null) {
			uploadIntent.putExtra("filePath", selectedFile.getPath());
		} else if (sourceUri != null) {
			uploadIntent.putExtra("sourceUri", sourceUri);
		}
		uploadIntent.putExtra("fileName", fileName);
		uploadIntent.putExtra("videoTitle", titleEdittext.getText().toString());
		uploadIntent.putExtra("devServer", devServer);
		uploadIntent.putExtra("uploadID", uploadId);
		uploadIntent.putExtra("fileShouldBeDeleted", deleteFileAfterUpload);
		startService(uploadIntent);
	}
	
	/**
	 * The view is looked up on each call, and the change is posted to the UI thread.
	 */
	public final void setUploadProgress(int newValue){
		final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		runOnUiThread(new SetProgressRunnable(this, pb, newValue));
	}

	public final void setStatusText(String txt){
	    final TextView tv = (TextView) findViewById(R.id.textViewStatus);
	    runOnUiThread(new SetTextRunnable(this, tv, txt));
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		// Handle menu selections
		boolean result = true;
		switch (item.getItemId()) {
	    	// Both home ids behave the same way. A screencap launch goes back in the back stack
	    	// instead of up to the parent activity.
	    	case android.R.id.home:
	    		if (launchFromScreencap)
	    			onBackPressed();
	    		else
	    			NavUtils.navigateUpFromSameTask(this);
	    		break;
	    	case R.id.home:
	    		if (launchFromScreencap)
	    			onBackPressed();
	    		else
	    			NavUtils.navigateUpFromSameTask(this);
		        break;
	    	case R.id.action_view:
	    		tracker.send(new HitBuilders.EventBuilder()
			    .setCategory("UX")
			    .setAction("click")
			    .setLabel("view")
			    .build());
	    		// Acts only once a video URL is known. It removes the notification tagged with
	    		// this uploadId (id 160), then returns the URL to the caller and finishes.
	    		if (videoUrl != null && !videoUrl.equals("")) {
    		        notificationManager.cancel(String.valueOf(uploadId), 160);

	    			Intent returnIntent = new Intent();
	    			returnIntent.putExtra("videoURL", videoUrl);
	    			setResult(RESULT_OK, returnIntent);
	    			finish();
	    		}
	    		break;
	        case R.id.action_upload:
	        	tracker.send(new HitBuilders.EventBuilder()
			    .setCategory("UX")
			    .setAction("click")
			    .setLabel("upload")
			    .build());
	        	
	        	// Check connectivity; ask for confirmation when on a mobile network
	    		if (!networkMonitor.isConnected()) {
	        		AlertDialog.Builder bldg = new AlertDialog.Builder(this);
		    		bldg.setTitle(R.string.noConnectionTitle);
		    		bldg.setMessage(R.string.noConnectionMessage);
		    		bldg.setNegativeButton(R.string.ok, null);
		    		bldg.show();
	    		} else if (networkMonitor.isMobile()) {
	    			// The confirmation repeats the size text currently shown, so the user sees how
	    			// much mobile data the upload uses.
	    			AlertDialog.Builder bldg = new AlertDialog.Builder(this);
		    		bldg.setTitle(R.string.onMobile);
		    		bldg.setMessage(getString(R.string.onMobileConfirmation1) + 
		    				fileSizeTextview.getText().toString() +
		    				getString(R.string.onMobileConfirmation2));
		    		bldg.setPositiveButton(R.string.yesCaps, new UploadDialogClickListener(this));
		    		bldg.setNegativeButton(R.string.cancelCaps, null);
		    		bldg.show();
	    		} else {
	    			startUpload();
	        	}
	        	
	            break;
	        case R.id.action_cancel:
	        	tracker.send(new HitBuilders.EventBuilder()
			    .setCategory("UX")
			    .setAction("click")
			    .setLabel("cancel")
			    .build());
	        	if (uploadInProgress && !cancelRequested) {
	        		// Disabled right away, so a second tap cannot send another cancel before the
	        		// service answers.
	        		updateMenuItem(optionsMenu.findItem(R.id.action_cancel), true, false, R.drawable.ic_action_cancel_disabled);
	        		// Fire broadcast to uploader requesting cancellation
	    	        Intent cancelIntent = new Intent("com.velbetra.ilos.uploader.UploadService.BROADCASTTO");
	    	        // The uploadId lets the service match the request to the upload started with
	    	        // the same id.
	    	        cancelIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_UPLOADID", uploadId);
	    	        cancelIntent.putExtra("com.velbetra.ilos.uploader.UploadService.UPLOAD_CONTROL_CANCEL", true);
	    	        LocalBroadcastManager.getInstance(this).sendBroadcast(cancelIntent);
	        	}
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menuIn) {
		// Inflate the menu; this adds items to the action bar if it is present
		optionsMenu = menuIn;
		// menuCreated and refreshViews let the menu state be applied once items exist to update.
		getMenuInflater().inflate(R.menu.upload, optionsMenu);
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setLogo( R.drawable.logo );
		menuCreated = true;
		refreshViews();
		
		return true;
	}
	
	// Other methods
	@Override
    public Object onRetainCustomNonConfigurationInstance() {
    	// Detaches the copy task from this instance. The new instance sets the activity again in
    	// onCreate before calling waitForActivity.
    	if (safCopyTask != null) safCopyTask.activity = null;
    	
    	UploadState state = new UploadState(this);
    	if (selectedFile != null) state.filePath = selectedFile.getPath();
    	state.sourceUri = sourceUri;
		state.internalLaunch = internalLaunch;
    	state.launchFromScreencap = launchFromScreencap;
		state.userToken = userToken;
		state.deviceToken = deviceToken;
		state.videoUrl = videoUrl;
		state.safTask = safCopyTask;
    	
    	return state;
    }
    
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){  
		// Undoes both registrations made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
		networkMonitor.unregister();
		
		super.onDestroy();
	}

}
