/*
 * Lists saved screen recordings and drives recording through ScreencapService. The start menu item
 * asks the system for screen-capture permission, and onActivityResult turns the granted result
 * plus preference-derived video settings into a service start intent. Stop and cancel reach the
 * service as local broadcasts tagged with screencapId, while CaptureReceiver, registered in
 * onCreate and unregistered in onDestroy, listens for the service's broadcast action. Card actions
 * (play, share, rename, delete, hash, upload) are reached through showCardMenu and swipes. Sign-in
 * tokens come from the launching intent or, after a configuration change, from RetainedState.
 */
package com.velbetra.ilos.uploader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velbetra.ilos.logging.EventLogger;
import com.velbetra.ilos.tools.RecyclerItemTouchListener;
import com.velbetra.ilos.tools.UriUtils;
import com.velbetra.ilos.uploader.screencap.ScreencapService;
import com.velbetra.ilos.uploader.screencap.VideoAdapter;
import com.velbetra.ilos.uploader.screencap.VideoInfo;
import com.velbetra.ilos.uploader.screencap.VideoListLoader;

import java.io.File;
import java.util.Random;

public class ScreencapActivity extends ActionBarActivity {
    /**
     * Request codes for the three activities started for a result; onActivityResult switches on
     * them to tell the results apart.
     */
    private static final int START_SCREEN_CAPTURE_REQUEST = 40;
    private static final int EDIT_SCREENCAP_REQUEST = 20;
    private static final int SETTINGS_REQUEST = 10;
    /**
     * Built with the activity itself; it only receives broadcasts once onCreate registers it
     * against broadcastFilter.
     */
    private CaptureReceiver captureReceiver = new CaptureReceiver(this);
    private IntentFilter broadcastFilter;
    private MediaProjectionManager projectionManager;
    /**
     * Set only when a capture is granted, then passed to the service as the recording file prefix.
     */
    private String filePrefix;
    Tracker tracker;
    private File recordingsDir, tempDir;
    private SharedPreferences prefs;
    /**
     * Held from onCreateOptionsMenu; setMenuState dereferences it, so menu states can only be
     * changed after the options menu has been created.
     */
    private Menu menu;
    /**
     * Signed out with empty tokens until onCreate reads the launch extras or the retained state.
     */
    private boolean signedIn = false;
    private String userToken = "";
    private String deviceToken = "";
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private TextView emptyView;
    /**
     * Stays 0 until a capture is granted; from then on it is the random id sent to the service and
     * attached to every stop and cancel broadcast.
     */
    int screencapId = 0;
    File filehashDir;
    EventLogger exceptionLogger;

    public ScreencapActivity() {
        exceptionLogger = EventLogger.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getTracker caches per id, so this activity shares the same APP_TRACKER instance as any
        // other caller.
        tracker = ((IlosApp) getApplication()).getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Screencap");

        setContentView(R.layout.activity_screencap);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyView = (TextView) findViewById(R.id.textViewNoVideos);

        // Directories live under the app's private files dir; mkdir on a directory that already
        // exists returns false and changes nothing.
        tempDir = new File(getFilesDir(), "recorderTemp" + File.separator);
        tempDir.mkdir();

        filehashDir = new File(getFilesDir(), "filehash" + File.separator);
        filehashDir.mkdir();

        String state = Environment.getExternalStorageState();
        // Both branches resolve to the same internal directory, so the external storage state does
        // not change where recordings are kept.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            recordingsDir = new File(getFilesDir(), "screenrecordings" + File.separator);
            recordingsDir.mkdir();
        } else {
            recordingsDir = new File(getFilesDir(), "screenrecordings" + File.separator);
            recordingsDir.mkdir();
        }

        // The activity listens on the service's BROADCAST action, while its own control messages
        // use the separate BROADCASTTO action.
        broadcastFilter = new IntentFilter("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(captureReceiver,
                broadcastFilter);

        // Non-null only when the activity is recreated after a configuration change; it then holds
        // what onRetainCustomNonConfigurationInstance returned.
        RetainedState retainedState = (RetainedState) getLastCustomNonConfigurationInstance();

        // On a first creation the screen view is reported once and the launch extras are read; on
        // recreation no new view hit is sent and the extras are not read again.
        if (retainedState == null) {
            tracker.send(new HitBuilders.AppViewBuilder().build());

            Intent intent = getIntent();

            boolean internalLaunch = intent.getBooleanExtra("internalLaunch", false);
            if (internalLaunch) {
                userToken = intent.getStringExtra("userToken");
                deviceToken = intent.getStringExtra("deviceToken");
                signedIn = true;
            }

            // Checked after internalLaunch, so notSignedIn wins when both are set, although the
            // tokens copied above are kept.
            boolean notSignedIn = intent.getBooleanExtra("notSignedIn", false);
            if (notSignedIn) {
                signedIn = false;
            }
        } else {
            userToken = retainedState.userToken;
            deviceToken = retainedState.deviceToken;
            signedIn = retainedState.signedIn;
        }

        // The adapter receives signedIn when it is built, so it reflects the sign-in state as it
        // stood when onCreate ran.
        adapter = new VideoAdapter(VideoListLoader.getInstance().loadVideos(this), R.layout.screencap_card_video, this, signedIn);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView, new SwipeDismissCallback(this)));

        // The empty view is shown only when the list has no items; refreshList repeats this check
        // after each reload.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate so the local broadcast manager stops delivering
        // to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(captureReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        // The menu reference saved just before inflation is the one setMenuState later updates.
        getMenuInflater().inflate(R.menu.screencap, menu);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Signed in, up navigates to the parent activity; signed out, it acts like back
                // and returns to whatever opened this screen.
                if (signedIn) {
                    NavUtils.navigateUpFromSameTask(this);
                } else {
                    this.onBackPressed();
                }
                break;
            case R.id.home:
                if (signedIn) {
                    NavUtils.navigateUpFromSameTask(this);
                } else {
                    this.onBackPressed();
                }
                break;
            // Only asks for permission here; recording starts in onActivityResult once the user
            // grants it.
            case R.id.action_screencap_start:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("startScreenCapture")
                        .build());

                Intent intentStart = projectionManager.createScreenCaptureIntent();
                startActivityForResult(intentStart, START_SCREEN_CAPTURE_REQUEST);
                break;

            case R.id.action_screencap_stop:
                // Stop and cancel never call the service directly; each broadcasts the current
                // screencapId together with one boolean control flag.
                Intent intentStop = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO");
                intentStop.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
                intentStop.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_STOP", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentStop);
                break;

            case R.id.action_screencap_cancel:
                Intent intentCancel = new Intent("com.velbetra.ilos.uploader.screencap.ScreencapService.BROADCASTTO");
                intentCancel.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_SCREENCAPID", screencapId);
                intentCancel.putExtra("com.velbetra.ilos.uploader.screencap.ScreencapService.SCREENCAP_CONTROL_CANCEL", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentCancel);
                break;

            case R.id.action_options:
                // Opens the settings directly on the screencap preference fragment with headers
                // hidden; then falls through, so handled becomes whatever super returns.
                Intent intent = new Intent(this, ScreencapSettingsActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ScreencapSettingsActivity.ScreencapPreferenceFragment.class.getName());
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivityForResult(intent, SETTINGS_REQUEST);
                // falls through

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Snapshot of the sign-in state handed to the next instance after a configuration change
        // and read back in onCreate.
        final RetainedState retainedState = new RetainedState();

        retainedState.userToken = userToken;
        retainedState.deviceToken = deviceToken;
        retainedState.signedIn = signedIn;

        return retainedState;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case START_SCREEN_CAPTURE_REQUEST:
                // A denied or cancelled permission request leaves the menu and the id unchanged.
                if (resultCode == RESULT_OK) {
                    // Menu state 4 hides start, pause, resume and stop, so only cancel is shown.
                    setMenuState(4);
                    filePrefix = "ilos android ";

                    Random random = new Random();
                    // nextInt returns a value from 0 up to the bound, exclusive, so the new id can
                    // also be 0.
                    screencapId = random.nextInt(654897516);

                    Intent screencapIntent = new Intent(ScreencapActivity.this, ScreencapService.class);
                    screencapIntent.putExtra("userToken", userToken);
                    screencapIntent.putExtra("deviceToken", deviceToken);
                    screencapIntent.putExtra("recTempLocation", tempDir.getPath());
                    screencapIntent.putExtra("recFilePrefix", filePrefix);
                    screencapIntent.putExtra("screenRecordingsDir", recordingsDir.getPath());
                    screencapIntent.putExtra("screencapID", screencapId);
                    screencapIntent.putExtra("screencapRequestResultCode", resultCode);
                    // The permission grant's result code and extras are forwarded to the service
                    // in the start intent.
                    screencapIntent.putExtra("screencapRequestResultData", data.getExtras());

                    // A missing or empty max_duration yields 0, while a non-numeric string makes
                    // parseInt throw NumberFormatException.
                    String maxDurationStr = prefs.getString("max_duration", null);
                    int maxDuration = 0;
                    if (maxDurationStr != null && maxDurationStr.length() > 0) {
                        maxDuration = Integer.parseInt(maxDurationStr);
                    }
                    screencapIntent.putExtra("maxDuration", maxDuration);

                    boolean autoRestart = prefs.getBoolean("auto_start_new_file", false);
                    screencapIntent.putExtra("autoRestart", autoRestart);

                    // record_quality defaults to "0". For example, "2" selects 1920x1080 at 30 fps
                    // and 4,000,000 bps, and any value other than 0 to 2 keeps the 720p values set
                    // just above.
                    int quality = Integer.parseInt(prefs.getString("record_quality", "0"));
                    int width = 1280;
                    int height = 720;
                    int fps = 10;
                    int bitrate = 1000000;

                    switch (quality) {
                        case 0:
                            // 720p
                            width = 1280;
                            height = 720;
                            fps = 10;
                            bitrate = 1000000;
                            break;

                        case 1:
                            // 1080p - full hd
                            width = 1920;
                            height = 1080;
                            fps = 10;
                            bitrate = 2000000;
                            break;

                        case 2:
                            // 1080p - full hd, more FPS, more Mbps
                            width = 1920;
                            height = 1080;
                            fps = 30;
                            bitrate = 4000000;
                            break;

                        default:
                            break;
                    }

                    // Only "1" swaps the sides, e.g. quality 1 becomes 1080 wide by 1920 high; any
                    // other value keeps width greater than height.
                    int orientation = Integer.parseInt(prefs.getString("video_orientation", "0"));
                    if (orientation == 1) {
                        int temp = height;
                        height = width;
                        width = temp;

                    }

                    screencapIntent.putExtra("video.framerate", fps);
                    screencapIntent.putExtra("video.frameWidth", width);
                    screencapIntent.putExtra("video.frameHeight", height);
                    screencapIntent.putExtra("video.bitrate", bitrate);

                    boolean audioEnabled = prefs.getBoolean("record_microphone", true);
                    screencapIntent.putExtra("audio.enabled", audioEnabled);

                    // The analytics event records the settings after the orientation swap, each
                    // converted to a string.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ScreenRecording")
                            .setAction("start")
                            .set("video.framerate", String.valueOf(fps))
                            .set("video.frameWidth", String.valueOf(width))
                            .set("video.frameHeight", String.valueOf(height))
                            .set("video.bitrate", String.valueOf(bitrate))
                            .set("audio.enabled", String.valueOf(audioEnabled))
                            .set("signedIn", String.valueOf(signedIn))
                            .build());

                    // The service is started rather than bound, and the activity keeps no handle
                    // to it beyond the id used in broadcasts.
                    startService(screencapIntent);
                    Toast.makeText(ScreencapActivity.this, R.string.screencap_toast_tip, Toast.LENGTH_LONG).show();
                }
                break;
            case EDIT_SCREENCAP_REQUEST:
                // After a successful upload, this activity passes goToVideo and the returned
                // videoURL to its own caller and closes.
                if (resultCode == RESULT_OK) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("goToVideo", true);
                    resultIntent.putExtra("videoURL", data.getStringExtra("videoURL"));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;
            // Settings results need no handling because every capture start reads the preferences
            // again.
            case SETTINGS_REQUEST:
            default:
                break;
        }
    }

    final void refreshList() {
        // Reloads the whole list from VideoListLoader and redraws it with notifyDataSetChanged,
        // then re-checks the empty view.
        adapter.setVideos(VideoListLoader.getInstance().loadVideos(this));
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    // Asks to delete each video at the given list positions
    final void onVideosDismissed(RecyclerView view, int[] positions) {
        for (int position : positions) {
            // Each position indexes a freshly loaded list, and AppState.filePath is set to that
            // video's path before the delete dialog opens.
            VideoInfo video = (VideoInfo) VideoListLoader.getInstance().loadVideos(getBaseContext()).get(position);
            AppState.getInstance().filePath = video.path;
            refreshList();
            confirmDelete(new File(video.path));
        }
    }

    final void showFileHash(File file) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("hash file")
                .build());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.file_hash_dialog_title));
        alertDialogBuilder.setView(getLayoutInflater().inflate(R.layout.file_hash_display, null));
        // The dialog is shown before its views are looked up, because the inflated content only
        // exists once the dialog has been created.
        AlertDialog dialog = alertDialogBuilder.show();

        String fileName = file.getName();
        // The hash is computed on the UI thread before the copy and share buttons are wired to it.
        String fileHash = UriUtils.getFileHash(file);
        ((TextView) dialog.findViewById(R.id.file_hash_display)).setText(fileHash);
        dialog.findViewById(R.id.file_hash_copy).setOnClickListener(new HashCopyListener(this, fileHash, dialog));
        dialog.findViewById(R.id.file_hash_share).setOnClickListener(new HashShareListener(this, fileName, fileHash, dialog));
    }

    public final void showCardMenu(View view, File fileToPlay) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("more")
                .build());

        PopupMenu cardPopupMenu = new PopupMenu(this, view);
        MenuInflater cardPopupMenuInflater = cardPopupMenu.getMenuInflater();
        cardPopupMenuInflater.inflate(R.menu.screencap_card_popup_menu, cardPopupMenu.getMenu());

        // The listener keeps the card's file, so whichever popup action is chosen applies to that
        // recording.
        cardPopupMenu.setOnMenuItemClickListener(new CardMenuClickListener(this, fileToPlay));

        cardPopupMenu.show();
    }

    public final void playVideo(File fileToPlay) {
        // Holds no state; created only for a method-name lookup.
        final class PlayVideoProbe {
            PlayVideoProbe(ScreencapActivity activity) {
            }
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("thumbnail")
                .build());

        Intent playVideo = new Intent();
        playVideo.setAction(android.content.Intent.ACTION_VIEW);
        playVideo.setType("video/mp4");

        // Grant temporary read permission to the content URI
        Uri contentUri = FileProvider.getUriForFile(this, "com.velbetra.ilos.uploader.fileprovider", fileToPlay);
        playVideo.setData(contentUri);
        playVideo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With no app able to view mp4, the user gets a toast and the error is logged.
        try {
            startActivity(playVideo);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, getString(R.string.screencap_no_video_player), Toast.LENGTH_LONG).show();

            try {
                PlayVideoProbe probe = new PlayVideoProbe(this);
                // getEnclosingMethod on the local class yields its declaring method, so the error
                // is logged under the name playVideo; any failure while logging is swallowed.
                exceptionLogger.logError(anf, probe.getClass().getEnclosingMethod().getName(), "ScreencapActivity");
            } catch (Exception e) {
                // do nothing with an exception from logging an exception
            }
        }
    }

    public final void uploadFile(File fileToUpload) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("upload")
                .build());

        // Signed-out users only see a toast. Signed-in users open UploadActivity with their tokens
        // and the file path, and its result is handled under EDIT_SCREENCAP_REQUEST.
        if (signedIn) {
            Intent addVideo = new Intent(ScreencapActivity.this, UploadActivity.class);
            addVideo.putExtra("internalLaunch", true);
            addVideo.putExtra("launchFromScreencap", true);
            addVideo.putExtra("userToken", userToken);
            addVideo.putExtra("deviceToken", deviceToken);
            addVideo.putExtra("filePath", fileToUpload.getPath());
            addVideo.putExtra("prepopulateTitleWithFileName", true);
            startActivityForResult(addVideo, EDIT_SCREENCAP_REQUEST);
        } else {
            Toast.makeText(ScreencapActivity.this, getString(R.string.upload_not_signed_in), Toast.LENGTH_LONG).show();
        }
    }

    public final void confirmDelete(final File fileToDelete) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("delete")
                .build());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.confirm_delete_recording_title);
        // The CR-LF pair puts the file name on its own line beneath the message.
        alertDialogBuilder.setMessage(getString(R.string.confirm_delete_recording_message) + "\r\n" + fileToDelete.getName());
        // Nothing is deleted here; deletion waits for the positive button, which
        // DeleteConfirmListener handles.
        alertDialogBuilder.setPositiveButton(R.string.deleteCaps, new DeleteConfirmListener(this, fileToDelete));
        alertDialogBuilder.setNegativeButton(R.string.cancelCaps, new DeleteCancelListener(this));
        alertDialogBuilder.show();
    }

    /**
     * Only states 0 to 4 change anything, and any other value is ignored. State 0 shows only
     * start; 1 shows a disabled pause and an enabled stop; 2 shows resume and stop; 3 shows stop
     * but disabled; 4 shows only cancel.
     */
    final void setMenuState(int state) {
        if (state == 0) {
            setMenuItemState(menu.findItem(R.id.action_screencap_start), true, true, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_pause), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_resume), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_stop), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_cancel), false, false, -1);
        } else if (state == 1) {
            setMenuItemState(menu.findItem(R.id.action_screencap_start), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_pause), false, true, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_resume), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_stop), true, true, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_cancel), false, false, -1);
        } else if (state == 2) {
            setMenuItemState(menu.findItem(R.id.action_screencap_start), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_pause), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_resume), false, true, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_stop), true, true, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_cancel), false, false, -1);
        } else if (state == 3) {
            setMenuItemState(menu.findItem(R.id.action_screencap_start), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_pause), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_resume), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_stop), true, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_cancel), false, false, -1);
        } else if (state == 4) {
            setMenuItemState(menu.findItem(R.id.action_screencap_start), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_pause), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_resume), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_stop), false, false, -1);
            setMenuItemState(menu.findItem(R.id.action_screencap_cancel), true, true, -1);
        }
    }

    private void setMenuItemState(final MenuItem menuItem, final boolean enabled, final boolean visible, final int title) {
        // Posted through runOnUiThread so setMenuState can be called from a non-UI thread; on the
        // UI thread it runs at once.
        ScreencapActivity.this.runOnUiThread(new MenuItemStateUpdater(this, menuItem, enabled, visible, title));
    }

    public final void shareFile(File fileToShare) {
        // Holds no state; created only for a method-name lookup.
        final class ShareFileProbe {
            ShareFileProbe(ScreencapActivity activity) {
            }
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("share")
                .build());

        Intent shareVideo = new Intent();
        // ACTION_SEND carries the content URI in EXTRA_STREAM rather than as intent data, and the
        // chooser title appends the quoted file name.
        shareVideo.setAction(android.content.Intent.ACTION_SEND);
        shareVideo.setType("video/mp4");

        // Grant temporary read permission to the content URI
        Uri contentUri = FileProvider.getUriForFile(this, "com.velbetra.ilos.uploader.fileprovider", fileToShare);
        shareVideo.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareVideo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareVideo, getResources().getText(R.string.action_share) + " \"" + fileToShare.getName() + "\""));
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, getString(R.string.share_video_no_dest), Toast.LENGTH_LONG).show();

            try {
                ShareFileProbe probe = new ShareFileProbe(this);
                // The error is logged under the method name shareFile, found through the local
                // class; any failure while logging is swallowed.
                exceptionLogger.logError(anf, probe.getClass().getEnclosingMethod().getName(), "ScreencapActivity");
            } catch (Exception e) {
                // do nothing with an exception from logging an exception
            }
        }
    }

    public final void renameFile(final File file) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel("rename")
                .build());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Title");

        String baseName = UriUtils.getBaseName(file);
        String extension = UriUtils.getExtension(file);
        // A non-null extension gets a leading dot, e.g. mp4 becomes .mp4, while a null extension
        // stays null.
        if (extension != null) {
            extension = "." + extension;
        }

        final String oldFileName = baseName;
        final String fileExt = extension;

        final EditText titleInput = new EditText(this);
        titleInput.setText(baseName);
        titleInput.setInputType(InputType.TYPE_CLASS_TEXT);
        titleInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the current screen, e.g. 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        layout.setPadding(padding, 0, padding, 0);
        layout.addView(titleInput);

        alertDialogBuilder.setView(layout);

        // The listener receives the edit field, the old base name, the file and the dotted
        // extension, and reads the new name only when OK is pressed.
        alertDialogBuilder.setPositiveButton("OK", new RenameOkListener(this, titleInput, oldFileName, file, fileExt));
        alertDialogBuilder.setNegativeButton("Cancel", new RenameCancelListener(this));

        alertDialogBuilder.show();

        // Selected after show so the whole current name is highlighted and the first keystroke
        // replaces it.
        titleInput.selectAll();
    }

}
