/*
 * Carries out the recorder's control commands, which arrive as local broadcasts with the
 * BROADCASTTO action that ScreencapService registers it for. Each command is a boolean extra. The
 * five checks run one after another (start, pause, resume, stop, cancel), so an intent carrying
 * several extras runs each matching handler in that order. All state lives in ScreencapService's
 * package-visible fields. The handlers flip those fields and call broadcastStatus, so listeners
 * see each transition.
 */
package com.velbetra.ilos.uploader.screencap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.velbetra.ilos.tools.FormatUtils;
import com.velbetra.ilos.uploader.R;
import com.velbetra.ilos.uploader.StartupActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public final class ControlReceiver extends BroadcastReceiver {

	private ScreencapService service;
	public ControlReceiver(ScreencapService service) {
		this.service = service;
	}

	/**
	 * An intent without the ID extra reads as 0, so it passes the check only when the service's
	 * own screencapId is also 0. Broadcasts for any other recording are ignored.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {

		// Verify broadcast for this recording
		if (intent.getIntExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", 0) == service.screencapId) {

			// Start button
			if (intent.getBooleanExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_START", false)) {
				// The recording guard keeps a repeated start tap from creating a second
				// projection. startRecording resets every flag and the segment list first.
				if (!service.recording) {

					// Close the system dialogs overlay (such as the Android overflow menu)
					Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					service.sendBroadcast(closeDialog);

					service.startRecording();
				}
			}

			// Pause button
			if (intent.getBooleanExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_PAUSE", false)) {

				// pausing is raised while recording is still true. broadcastStatus lets the
				// later-checked pausing win over recording, so listeners see Pausing before the
				// recorder stops.
				if (!service.pausing) {

					// Pause recording
					service.pausing = true;
					service.broadcastStatus(false);

					try {
						// Stopping finalises the current segment file, and resume writes a new
						// file through startSegment. If stop throws, failed is set but the pause
						// still completes.
						service.mediaRecorder.stop();
					} catch (RuntimeException e) {
						service.failed = true;
					}

					service.progressTimer.cancel();

					service.recording = false;
					service.pausing = false;
					service.paused = true;
					// This broadcast reports Paused, which wins over a failed flag set above
					// because broadcastStatus checks paused later.
					service.broadcastStatus(false);

					String recordingDurationFormatted = FormatUtils.formatDuration(service.recordingDuration);

					String notificationTitle = service.getString(R.string.notification_recording_paused);
					String notificationMessage = service.getString(R.string.notification_recording_duration) + " " + recordingDurationFormatted;
					// With recording false and paused true, the rebuilt notification offers Resume
					// and Stop, and a connected wearable is sent the paused state.
					service.showRecordingNotification(notificationTitle, notificationMessage);
				}
			}

			// Resume button
			if (intent.getBooleanExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_RESUME", false)) {
				// Resume reuses the existing projection and virtual display. Only a new
				// MediaRecorder and segment file are created, and segmentIndex grows by one per
				// resume.
				if (!service.recording) {

					// Close the system Dialogs overlay (such as the Android overflow menu)
					Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					service.sendBroadcast(closeDialog);

					service.paused = false;
					service.startSegment();
					service.broadcastStatus(false);
				}
			}

			// Stop button
			if (intent.getBooleanExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_STOP", false)) {
				if (!service.stopping) {

					// Close the system dialogs overlay (such as the Android overflow menu)
					Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					service.sendBroadcast(closeDialog);

					// User initiated stop of recording
					service.stopping = true;
					service.broadcastStatus(false);
					service.stopForeground(true);

					// Cancel notification
					if (!service.autoRestart || !service.segmentComplete) {
						// Besides removing notification 200, this tells a connected wearable the
						// recording is done. It is skipped only when autoRestart and
						// segmentComplete are both true, because recording starts again below.
						service.cancelNotification(200);
					}
					service.progressTimer.cancel();

					// Stop the media recorder unless it is paused
					if (service.paused) {
						// While paused, the pause handler has already stopped the recorder, and
						// calling stop again would throw, so the segments on disk are complete.
						service.done = true;
					} else {
						try {
							service.mediaRecorder.stop();
							service.done = true;
						} catch (RuntimeException e) {
							service.failed = true;
						}
					}

					// Stop the media projection
					service.mediaProjection.stop();
					service.virtualDisplay.release();

					// Save the Movie object
					if (service.done) {

						// If only one segment, just rename tmp file
						if (service.segmentIndex == 1) {

							// segmentIndex counts the segments since startRecording, so 1 means no
							// pause happened and the single temp file is moved to finalFile.
							service.segments.get(0).renameTo(service.finalFile);

						} else {
							// Multiple segments.
							// Concatenate temporary segment files using the MP4Parser library
							service.concatenating = true;
							service.broadcastStatus(true);

							try {

								List<Track> videoTracks = new LinkedList<Track>();
								List<Track> audioTracks = new LinkedList<Track>();

								for (File file : service.segments) {

									Movie segmentMovie = MovieCreator.build(file.getPath());

									// Track extraction
									for (Track t : segmentMovie.getTracks()) {
										// Tracks are sorted by handler type. For example, three
										// segments recorded with audio give three sound and three
										// video tracks, which are appended into one of each below.
										// Other handler types are dropped.
										if (t.getHandler().equals("soun")) {
											audioTracks.add(t);
										}
										if (t.getHandler().equals("vide")) {
											videoTracks.add(t);
										}
									}
								}

								// Movie creation
								Movie collectedMovie = new Movie();

								if (audioTracks.size() > 0) {
									collectedMovie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
								}
								if (videoTracks.size() > 0) {
									collectedMovie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
								}

								// Write file
								Container out = new DefaultMp4Builder().build(collectedMovie);

								FileChannel fc = new RandomAccessFile(service.finalFile.getPath(), "rw").getChannel();
								try {
									out.writeContainer(fc);
								} finally {
									fc.close();
								}

								// Delete intermediate segment files
								for (File file : service.segments) {
									// Segments are deleted only after the merged file is written.
									// On IOException they stay in the temp directory and failed is
									// set.
									file.delete();
								}

							} catch (IOException e) {
								e.printStackTrace();
								service.failed = true;
							}

							service.concatenating = false;
						}
					}

					// Reset recording state flags
					service.recording = false;
					// done and failed are kept, so the next broadcast reports Done, or Failed,
					// which is checked later and therefore wins.
					service.stopping = false;
					service.paused = false;

					service.broadcastStatus(true);

					// Launch StartupActivity unless a segment ended on its own
					if (!service.segmentComplete) {
						Intent launchIntent = new Intent(service.getBaseContext(), StartupActivity.class);
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						launchIntent.putExtra("screencapNotificationType", "ABC");
						launchIntent.putExtra("internalLaunch", true);
						launchIntent.putExtra("userToken", service.userToken);
						launchIntent.putExtra("deviceToken", service.deviceToken);
						service.startActivity(launchIntent);
					}

					// If using automatic recording restarts, restart the recording
					if (service.segmentComplete && service.autoRestart) {
						// A new timestamped name keeps the restarted recording from writing over
						// the file just saved.
						service.generateFileName();
						service.startRecording();
					}
				}
			}

			// Cancel button
			if (intent.getBooleanExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_CANCEL", false)) {
				// Cancel only marks canceled and drops the foreground notification.
				// broadcastStatus then reports Canceled unless pausing, paused or concatenating is
				// also set.
				service.canceled = true;
				service.stopForeground(true);
				service.cancelNotification(200);
				service.broadcastStatus(false);
			}

		}
	}
}
