/*
 * Foreground service that records the screen into MP4 files through MediaProjection, a
 * VirtualDisplay and MediaRecorder. onStartCommand stores the settings and the capture permission
 * result from its intent, then shows a ready notification. startRecording creates the projection
 * and display. Each startSegment call attaches a new MediaRecorder writing a new temp file, so
 * pause and resume split one recording into several segments. ControlReceiver and
 * RecorderInfoListener drive the package-visible flags and merge the segments into finalFile.
 * broadcastStatus, the notification and a connected wearable mirror the state.
 */
package com.velbetra.ilos.uploader.screencap;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.velbetra.ilos.logging.EventLogger;
import com.velbetra.ilos.tools.FormatUtils;
import com.velbetra.ilos.uploader.R;
import com.velbetra.ilos.uploader.StartupActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class ScreencapService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	String logTag = "ScreencapService";

	/**
	 * ID taken from the start intent. It is embedded in every notification action and status
	 * broadcast, and ControlReceiver ignores commands carrying another ID.
	 */
	int screencapId;
	/**
	 * Elapsed time shown in notifications. It is reset to 0 by startRecording and kept across
	 * pause and resume.
	 */
	long recordingDuration;

	MediaRecorder mediaRecorder;
	MediaProjection mediaProjection;
	VirtualDisplay virtualDisplay;
	/**
	 * A new Timer is created for each segment; it is cancelled on pause, stop and destroy.
	 */
	Timer progressTimer;

	String userToken = "";
	String deviceToken = "";
	/**
	 * Holds the device token when one was supplied and non-empty, otherwise the user token;
	 * tokenType records which.
	 */
	private String uploadToken = "";
	private String tokenType = "";

	private int frameRate;
	private int frameWidth;
	private int frameHeight;
	private int videoBitrate;
	private boolean audioEnabled;
	/**
	 * Milliseconds. It is 0 when the intent gave none, which MediaRecorder treats as no limit.
	 */
	private int maxDuration;
	private String filePrefix;
	private String fileName;
	private File tempDir;
	private File recordingsDir;
	/**
	 * Temp files of the current recording, in recording order. segmentIndex is cleared and
	 * incremented together with this list, so it always equals segments.size().
	 */
	List<File> segments = new LinkedList<File>();
	int segmentIndex = 0;
	/**
	 * When true, a segment that ends at maxDuration is saved and a new recording starts at once.
	 */
	boolean autoRestart;
	File finalFile;
	private Boolean devServer;

	/**
	 * True while notification 200 is shown; onTaskRemoved checks it before cancelling.
	 */
	private Boolean recordingActive = false;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManagerCompat notificationManager;

	private ControlReceiver controlReceiver;
	private IntentFilter controlFilter;

	/**
	 * Result of the screen-capture permission request. It is kept so startRecording can create a
	 * fresh MediaProjection for every recording, including automatic restarts.
	 */
	private int projectionResultCode;
	private Intent projectionResultData;
	private MediaProjectionManager projectionManager;

	// Recorder state flags
	boolean recording = false;
	boolean stopping = false;
	boolean done = false;
	boolean failed = false;
	boolean canceled = false;
	boolean pausing = false;
	boolean paused = false;
	boolean concatenating = false;
	boolean segmentComplete = false;
	private long lastBroadcastTime = System.currentTimeMillis();

	// Wearable API
	private GoogleApiClient wearableClient;

	private final IBinder binder = new ServiceBinder(this);

	public ScreencapService() {
		EventLogger.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The receiver is registered only with LocalBroadcastManager for BROADCASTTO, so it sees
		// in-process broadcasts such as those ScreencapControlReceiver forwards.
		controlReceiver = new ControlReceiver(this);
		controlFilter = new IntentFilter("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO");

		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, controlFilter);

		notificationManager = NotificationManagerCompat.from(this);

		// Setup the wearable client
		wearableClient = new GoogleApiClient.Builder(this)
			.addApi(Wearable.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
		// Establish a connection
		if (!wearableClient.isConnected()) {
			// Connecting completes asynchronously. Until it does, sendWearableState sends nothing.
			wearableClient.connect();
		}
	}

	@Override
	public void onDestroy() {

		// Unregistered first so that no control command runs against the resources released below.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);

		stopForeground(true);

		// Whatever the last recording left open goes with the service
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		if (virtualDisplay != null) {
			virtualDisplay.release();
		}
		if (mediaProjection != null) {
			mediaProjection.stop();
		}

		if (wearableClient.isConnected()) {
			wearableClient.disconnect();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(logTag, "Received start id " + startId + ": " + intent);

		projectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		userToken = intent.getStringExtra("userToken");
		deviceToken = intent.getStringExtra("deviceToken");

		// The device token wins when present and non-empty. For example, a null deviceToken with
		// userToken set gives uploadToken = userToken and tokenType api.
		if (!(deviceToken == null) && !deviceToken.isEmpty()) {
			uploadToken = deviceToken;
			tokenType = "device";
		} else {
			uploadToken = userToken;
			tokenType = "api";
		}

		// Defaults when the intent lacks a value: 10 fps, 1280x720, 1,000,000 bit/s, audio on.
		frameRate = intent.getIntExtra("video.framerate", 10);
		frameWidth = intent.getIntExtra("video.frameWidth", 1280);
		frameHeight = intent.getIntExtra("video.frameHeight", 720);
		videoBitrate = intent.getIntExtra("video.bitrate", 1000000);
		audioEnabled = intent.getBooleanExtra("audio.enabled", true);
		// The extra is in seconds, so 300 gives 300000 ms. The int product wraps for values above
		// 2147483.
		maxDuration = intent.getIntExtra("maxDuration", 0) * 1000;

		autoRestart = intent.getBooleanExtra("autoRestart", false);

		// These paths must be in the intent, because new File(null) throws a NullPointerException.
		tempDir = new File(intent.getStringExtra("recTempLocation"));
		filePrefix = intent.getStringExtra("recFilePrefix");
		recordingsDir = new File(intent.getStringExtra("screenRecordingsDir"));
		generateFileName();

		devServer = intent.getBooleanExtra("devServer", false);

		screencapId = intent.getIntExtra("screencapID", 0);

		projectionResultCode = intent.getIntExtra("screencapRequestResultCode", 0);
		projectionResultData = new Intent();
		projectionResultData.putExtras(intent.getBundleExtra("screencapRequestResultData"));

		// Show persistent notification
		recordingActive = true;
		// Ready-state notification with Start and Cancel buttons. Its id 200 is shared with
		// showRecordingNotification and cancelNotification, so later updates replace it.
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.logo);

		String notificationTitle = getString(R.string.notification_recorder_ready_title);
		String notificationMessage = getString(R.string.notification_recorder_ready_message);

		notificationBuilder.setContentTitle(notificationTitle);
		notificationBuilder.setContentText(notificationMessage);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		// setDefaults replaces rather than adds, so sound and lights remain; vibration is given
		// its own pattern on the next line.
		notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		notificationBuilder.setVibrate(new long[]{0});

		// Add notification start button
		Intent startIntent = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO_NOTIFICATION");
		startIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
		startIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_START", true);
		PendingIntent startPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 521235, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.addAction(R.drawable.ic_action_video, getString(R.string.notification_button_start), startPendingIntent);

		// Add notification cancel button
		Intent cancelIntent = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO_NOTIFICATION");
		cancelIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
		cancelIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_CANCEL", true);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 521236, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.addAction(R.drawable.ic_action_cancel, getString(R.string.notification_button_cancel), cancelPendingIntent);

		// Create intent to launch StartupActivity when notification is tapped
		Intent notifyIntent = new Intent(getApplicationContext(), StartupActivity.class);
		notifyIntent.putExtra("screencapNotificationType", "screencapNotificationRecording");
		notifyIntent.putExtra("userToken", userToken);
		notifyIntent.putExtra("deviceToken", deviceToken);
		notifyIntent.putExtra("uploadToken", uploadToken);
		notifyIntent.putExtra("tokenType", tokenType);
		notifyIntent.putExtra("recTempLocation", tempDir.getPath());
		notifyIntent.putExtra("fileName", fileName);
		notifyIntent.putExtra("filePathFinal", finalFile.getPath());
		notifyIntent.putExtra("devServer", devServer);
		notifyIntent.putExtra("screencapID", screencapId);
		// FLAG_UPDATE_CURRENT makes the existing PendingIntent take these extras, so tapping the
		// notification opens the current file name.
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(notifyPendingIntent);
		// Foreground status is tied to notification 200. Stop and cancel remove it with
		// stopForeground(true).
		startForeground(200, notificationBuilder.build());

		// Send wearable notification state
		sendWearableState("com.velbetra.ilos.uploader.OngoingNotificationListenerService.STATE_PREPARED", notificationTitle, notificationMessage);

		if ("ilos".equals("treadstone")) {
			startRecording();
		}

		// START_NOT_STICKY means a killed service is not recreated with a null intent, which the
		// reads above could not handle.
		return START_NOT_STICKY;
	}

	/**
	 * fileName is filePrefix plus the local time to the second, and finalFile is that name plus
	 * .mp4 in recordingsDir. Segment temp files add _0, _1 and so on to the same fileName in
	 * tempDir. It reads filePrefix and recordingsDir, so they must be set first.
	 */
	final void generateFileName() {
		// Generate output file name
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		fileName = sdf.format(new Date());
		fileName = filePrefix + fileName;
		finalFile = new File(recordingsDir, fileName + ".mp4");
	}

	/**
	 * Rebuilds notification 200 from scratch. When recording, it has Pause and Stop; when paused,
	 * Resume and Stop; otherwise no buttons. It uses notify rather than startForeground, so it
	 * only updates the shown notification, and it sends the same title and text to the wearable.
	 */
	final void showRecordingNotification(String titleText, String messageText) {

		recordingActive = true;
		notificationBuilder = new NotificationCompat.Builder(this);

		notificationBuilder.setSmallIcon(R.drawable.logo);
		notificationBuilder.setContentTitle(titleText);
		notificationBuilder.setContentText(messageText);

		// This is the state sent to the wearable; it is switched to STATE_PAUSED below when
		// paused.
		String broadcastNotificationState = "com.velbetra.ilos.uploader.OngoingNotificationListenerService.STATE_RECORDING";

		// Add notification pause button
		if (recording) {

			Intent pauseIntent = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO_NOTIFICATION");
			pauseIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
			pauseIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_PAUSE", true);

			PendingIntent pauseNotificationPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 521236, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.addAction(R.drawable.ic_action_pause, getString(R.string.notification_button_pause), pauseNotificationPendingIntent);

			// Add notification stop button
			Intent stopIntent = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO_NOTIFICATION");
			stopIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
			stopIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_STOP", true);
			PendingIntent stopNotificationPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 521235, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.addAction(R.drawable.ic_action_stop, getString(R.string.notification_button_stop), stopNotificationPendingIntent);
		}

		if (paused) {

			broadcastNotificationState = "com.velbetra.ilos.uploader.OngoingNotificationListenerService.STATE_PAUSED";

			Intent resumeIntent = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO_NOTIFICATION");
			resumeIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
			resumeIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_RESUME", true);
			PendingIntent resumeNotificationPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 521236, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.addAction(R.drawable.ic_action_video, getString(R.string.notification_button_resume), resumeNotificationPendingIntent);

			// Add notification stop button
			Intent stopIntent = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO_NOTIFICATION");
			stopIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
			stopIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_STOP", true);
			PendingIntent stopNotificationPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 521235, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.addAction(R.drawable.ic_action_stop, getString(R.string.notification_button_stop), stopNotificationPendingIntent);
		}

		notificationBuilder.setOngoing(true);

		// Create intent to launch StartupActivity when notification is tapped
		Intent notifyIntent = new Intent(getApplicationContext(), StartupActivity.class);
		notifyIntent.putExtra("screencapNotificationType", "screencapNotificationRecording");
		notifyIntent.putExtra("userToken", userToken);
		notifyIntent.putExtra("deviceToken", deviceToken);
		notifyIntent.putExtra("uploadToken", uploadToken);
		notifyIntent.putExtra("tokenType", tokenType);
		notifyIntent.putExtra("recTempLocation", tempDir.getPath());
		notifyIntent.putExtra("fileName", fileName);
		notifyIntent.putExtra("filePathFinal", finalFile.getPath());
		notifyIntent.putExtra("devServer", devServer);
		notifyIntent.putExtra("screencapID", screencapId);
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(notifyPendingIntent);
		notificationManager.notify(200, notificationBuilder.build());

		sendWearableState(broadcastNotificationState, titleText, messageText);
	}

	/**
	 * Publishes state, title and message as one data item at a fixed path. Nothing is sent or
	 * queued while the client is not connected, and DataItemResultCallback only logs the
	 * completion status.
	 */
	private void sendWearableState(String notificationState, String notificationTitle, String notificationMessage) {

		// If connected to Android Wear, send message so the watch can update its display
		if (wearableClient.isConnected()) {

			PutDataMapRequest dataRequest = PutDataMapRequest.create("/com/velbetra/ilos/uploader/OngoingNotificationListenerService/PATH");

			dataRequest.getDataMap().putString("com.velbetra.ilos.uploader.OngoingNotificationListenerService.KEY_STATE", notificationState);
			dataRequest.getDataMap().putString("com.velbetra.ilos.uploader.OngoingNotificationListenerService.KEY_TITLE", notificationTitle);
			dataRequest.getDataMap().putString("com.velbetra.ilos.uploader.OngoingNotificationListenerService.KEY_MESSAGE", notificationMessage);

			PutDataRequest request = dataRequest.asPutDataRequest();

			PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(wearableClient, request);

			pendingResult.setResultCallback(new DataItemResultCallback(this));
		}
	}


	/**
	 * For id 200, this also clears recordingActive and tells the wearable the recording is done,
	 * with empty title and message. Other ids only cancel the notification.
	 */
	void cancelNotification(int notificationID) {
		if (notificationID == 200) {
			recordingActive = false;
			sendWearableState("com.velbetra.ilos.uploader.OngoingNotificationListenerService.STATE_DONE", "", "");
		}
		notificationManager.cancel(notificationID);
	}

	/**
	 * Sends one local BROADCAST intent with the ID, temp directory and final file path. Each set
	 * flag overwrites the same status extra, so the one checked last wins: concatenating, paused,
	 * pausing, canceled, failed, done, stopping, recording. For example, recording and pausing
	 * both true gives Pausing; with no flag set, the extra is absent. refresh adds a request to
	 * reload the recording list.
	 */
	void broadcastStatus(boolean refresh) {

		Boolean timeSinceLastBroadcast = false;
		long timeNow = System.currentTimeMillis();

		if ((timeNow - lastBroadcastTime) > 15) {
			lastBroadcastTime = timeNow;
			timeSinceLastBroadcast = true;
		}

		Intent sendIntent = new Intent(
			"com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCAST");
		sendIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
		sendIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_FILEPATH", tempDir.getPath());
		// finalFile must already be set by generateFileName, so this needs onStartCommand to have
		// run.
		sendIntent.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_FILEPATH_FINAL", finalFile.getPath());

		if (recording) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderRecording");
		}

		if (stopping) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderStopping");
		}

		if (done) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderDone");
		}

		if (failed) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderFailed");
		}

		if (canceled) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderCanceled");
		}

		if (pausing) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderPausing");
		}

		if (paused) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderPaused");
		}

		if (concatenating) {
			sendIntent.putExtra("screencapRecorderStatus", "screencapRecorderConcatenating");
		}

		// Ask receivers to refresh the list of recordings
		if (refresh) {
			sendIntent.putExtra("screencapRequestRecordingsRefresh", true);
		}

		// Broadcast to the activity
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendIntent);
	}

	/**
	 * Begins a recording from a clean state. Every flag, the duration and the segment list are
	 * reset. A MediaProjection is created from the stored permission result, and a virtual display
	 * mirrors the screen at frameWidth by frameHeight and 96 dpi.
	 */
	@SuppressLint("NewApi")
	final void startRecording() {

		// Reset state flags
		failed = false;
		stopping = false;
		done = false;
		recording = false;
		canceled = false;
		pausing = false;
		paused = false;
		concatenating = false;
		segmentComplete = false;
		recordingDuration = 0;

		// Reset segment list
		segmentIndex = 0;
		// Only the list is cleared; no files are deleted.
		segments.clear();

		mediaProjection = projectionManager.getMediaProjection(projectionResultCode, projectionResultData);
		// Android 14 refuses a virtual display before a callback is registered
		mediaProjection.registerCallback(new MediaProjection.Callback() {}, null);
		// The display is created without a surface. Each startSegment attaches its recorder's
		// input surface, so the display keeps running across pause and resume.
		virtualDisplay = mediaProjection.createVirtualDisplay("ilos_screencap", frameWidth, frameHeight, 96,
			0, null, null, null);

		// Start the first (or only) segment
		startSegment();
	}

	/**
	 * Creates a MediaRecorder that is fed by the virtual display and writes the next temp segment,
	 * then starts it, shows the recording notification and starts the progress timer.
	 * startRecording calls it for the first segment and the resume handler for each later one.
	 */
	@SuppressLint("NewApi")
	final void startSegment() {

		mediaRecorder = new MediaRecorder();

			// MediaRecorder needs its sources set before setOutputFormat and its encoders after
			// it.
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		if (audioEnabled)
		{
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		}

		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		if (audioEnabled)
		{
			// AAC at 128 kbit/s and 44.1 kHz, set only when a microphone source was added above.
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioEncodingBitRate(128000);
			mediaRecorder.setAudioSamplingRate(44100);
		}

		// Create new file for this segment
		File newSegment = new File(tempDir, fileName + "_" + segmentIndex + ".mp4");
		// The index is used before it is incremented, so the first segment is fileName_0.mp4 and
		// the one after a resume is fileName_1.mp4.
		segments.add(newSegment);
		segmentIndex++;

		mediaRecorder.setOutputFile(newSegment.getPath());

		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setVideoFrameRate(frameRate);
		mediaRecorder.setVideoSize(frameWidth, frameHeight);
		mediaRecorder.setVideoEncodingBitRate(videoBitrate);

		// Reaching this limit triggers RecorderInfoListener. The new recorder times each segment
		// from zero.
		mediaRecorder.setMaxDuration(maxDuration);
		mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));

		try {
			mediaRecorder.prepare();
			// The recorder's input surface exists only after prepare, so it is attached to the
			// display between prepare and start.
			virtualDisplay.setSurface(mediaRecorder.getSurface());
			mediaRecorder.start();

			recording = true;
			broadcastStatus(false);
		}

		catch (IOException e) {
			// On failure, the recorder, display and projection are released and failed is
			// broadcast. The early return skips the notification and the timer.
			e.printStackTrace();
			Log.d(logTag, "Recording failed");
			failed = true;
			mediaRecorder.release();
			virtualDisplay.release();
			mediaProjection.stop();
			broadcastStatus(false);
			return;
		}

		// After a resume, this shows the duration accumulated before the pause.
		String recordingDurationFormatted = FormatUtils.formatDuration(recordingDuration);

		String notificationTitle = getString(R.string.notification_recording_screen);
		String notificationMessage = getString(R.string.notification_recording_duration) + " " + recordingDurationFormatted;
		showRecordingNotification(notificationTitle, notificationMessage);

		progressTimer = new Timer();
		// Fires every 500 ms, starting 500 ms from now.
		progressTimer.scheduleAtFixedRate(new RecordingTimer(this), 500, 500);
	}

	/**
	 * The wearable connection callbacks take no action, because sendWearableState checks
	 * isConnected on every call.
	 */
	@Override
	public final void onConnected(Bundle bundle) {
		// Connection established
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		// Connection was dropped
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		// Connection to the API client could not be made
	}

	/**
	 * Called when the app's task is removed from recents. It drops notification 200 if it is still
	 * marked active.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (recordingActive) {
			cancelNotification(200);
		}
	}
}
