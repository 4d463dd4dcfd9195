/*
 * Robolectric test of the recordings list in ScreencapActivity. setUp copies segment.mp4 as
 * clip.mp4 into the app's screenrecordings folder, and the single test drives that one card
 * through play, share, upload, file hash, rename, a guest's upload, a cancelled swipe-delete and a
 * confirmed delete. Later steps depend on earlier ones: after the rename, every check looks for
 * holiday.mp4. Helpers treat the list's first child as the card, tap its views, press dialog
 * buttons, pick popup items from the newest window and synthesize a swipe. Each of these actions
 * ends by draining the main looper, so posted work has run before the asserts.
 */
package com.velbetra.ilos.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetra.ilos.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /** SHA-256 of the test data segment.mp4. */
    private static final String HASH = "ef0d2c7fb35abb64be8cf4b0ab08a8837fe9322144ad2d98fad8b13ac07f5f0f";
    private Application app;
    /**
     * The folder the test expects the activity to list recordings from.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        folder = new File(app.getFilesDir(), "screenrecordings");
        // Created first because Files.copy does not create missing parent folders.
        folder.mkdirs();
        // The file provider keeps the roots it read, and each test has a files folder of its own
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        try (InputStream in = getClass().getResourceAsStream("/segment.mp4")) {
            // Without REPLACE_EXISTING, an existing clip.mp4 would make the copy throw.
            Files.copy(in, new File(folder, "clip.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void cardsPlayShareUploadHashRenameAndDelete() throws Exception {
        ScreencapActivity activity = launch(new Intent().putExtra("internalLaunch", true)
                .putExtra("userToken", "").putExtra("deviceToken", "device-token-1"));
        File clip = new File(folder, "clip.mp4");

        // Playback must use a content URI with a read grant, because the viewer app cannot open
        // the private file path.
        click(activity, R.id.video_thumbnail);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = play.getData();
        // The content resolver answers through the FileProvider, so its type, display name and
        // size must match clip.mp4 on disk.
        assertEquals("video/mp4", app.getContentResolver().getType(uri));
        try (Cursor served = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals("clip.mp4", served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(clip.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }

        click(activity, R.id.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing must carry the same URI that playback used.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(activity, R.id.uploadButton);
        Intent upload = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        // Upload is handed the plain file path, not the content URI.
        assertEquals(clip.getPath(), upload.getStringExtra("filePath"));

        // More, File hash: the SHA-256, copied, then shared
        click(activity, R.id.moreButton);
        popupItem(activity, "File hash");
        AlertDialog hash = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(HASH, ((TextView) hash.findViewById(R.id.file_hash_display)).getText().toString());
        // Copying also dismisses the dialog, which is why Share reopens it below.
        hash.findViewById(R.id.file_hash_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HASH, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(hash.isShowing());
        click(activity, R.id.moreButton);
        popupItem(activity, "File hash");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_hash_share).performClick();
        Intent shareHash = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the file name, CRLF, then "SHA-256: " and the hash.
        assertEquals("clip.mp4\r\nSHA-256: " + HASH, shareHash.getStringExtra(Intent.EXTRA_TEXT));

        // The name opens the rename dialog; OK keeps the extension
        click(activity, R.id.video_name_container);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0)).setText("holiday");
        button(rename, DialogInterface.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        File renamed = new File(folder, "holiday.mp4");
        assertTrue(renamed.exists());
        // The card shows the new name without its extension.
        assertEquals("holiday", ((TextView) card(activity).findViewById(R.id.video_name)).getText().toString());

        // A guest is told to sign in instead
        ScreencapActivity guest = launch(new Intent().putExtra("notSignedIn", true));
        // The started-activity queue is shared, so the earlier starts are cleared; the guest tap
        // can then be checked for starting nothing. The guest screen shows the same holiday.mp4
        // card, because it lists the same folder.
        shadowOf(app).clearNextStartedActivities();
        click(guest, R.id.uploadButton);
        assertEquals(app.getString(R.string.upload_not_signed_in), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guest).getNextStartedActivity());

        // Swiping the card sideways asks to delete it; Cancel keeps it
        swipe(activity);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message must end with the file name.
        assertTrue(shadowOf(ask).getMessage().toString().endsWith("holiday.mp4"));
        button(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(renamed.exists());
        // Cancel must leave both the file and its card.
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // More, Delete asks, and Delete removes the file and its card
        click(activity, R.id.moreButton);
        popupItem(activity, "Delete");
        button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // Once the last card is gone, the empty-list text must show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoVideos).getVisibility());
    }

    private ScreencapActivity launch(Intent extras) {
        Intent intent = new Intent(app, ScreencapActivity.class).putExtras(extras);
        // setup() runs the activity through create, start, resume and visible. The idle that
        // follows lets work it posted run before the views are read.
        ScreencapActivity activity = Robolectric.buildActivity(ScreencapActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(ScreencapActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    private static View card(ScreencapActivity activity) {
        idle();
        // Idles first so pending main-thread updates have run; only the first card is ever used.
        return list(activity).getChildAt(0);
    }

    private static void click(ScreencapActivity activity, int viewId) {
        card(activity).findViewById(viewId).performClick();
        idle();
    }

    private static void button(AlertDialog dialog, int which) {
        // Fails if the dialog was already dismissed, instead of clicking a button that no longer
        // acts.
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    /** Taps the item of the card's popup menu that has the title. */
    private static void popupItem(ScreencapActivity activity, String title) {
        // The popup menu lives in its own window, and the last view the window manager holds is
        // taken as the popup that the last More tap opened.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // Fires the click for position i with no view and id i. This relies on the
                // adapter's items being MenuItems.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached when no item has the title, so a misspelled title fails loudly.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null. The loop's instanceof check means a plain View has no children to visit.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drags the first card sideways over most of the list's width. */
    private static void swipe(ScreencapActivity activity) {
        View card = card(activity);
        float y = card.getTop() + card.getHeight() / 2f;
        // Ends 80% of the list's width past the start point. For a width of 480 px, far = 20 + 384
        // = 404.
        float far = 20 + list(activity).getWidth() * 0.8f;
        // DOWN at 20, a short MOVE to 40 to begin the drag, a MOVE to far, then UP at the same
        // place.
        float[] xs = {20, 40, far, far};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Events are 20 ms apart and share one down time, as a single gesture needs; the meta
            // state is 0.
            list(activity).dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, actions[i], xs[i], y, 0));
        }
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
