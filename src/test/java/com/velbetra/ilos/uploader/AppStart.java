/*
 * Runs the launcher activity through its lifecycle against the shared local server, renders its
 * window to a PNG and prints the visible texts and menu titles to standard output. Native graphics
 * mode is what lets draw render pixels into the bitmap.
 */
package com.velbetra.ilos.uploader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbetra.ilos.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app as a phone would, its launcher StartupActivity in Robolectric, against the
 * server stand-in on loopback; leaves a picture of the first screen in target/start-screen.png
 * and prints the texts it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        System.out.println("Server stand-in: " + TestServer.start().baseUrl());
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or opening the file fails.
        OutputStream out = new FileOutputStream("target/start-screen.png");
        // PNG is lossless, so the quality of 100 is ignored.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as target/start-screen.png; it shows:");
        printTexts(screen);
        Menu menu = activity.optionsMenu;
        for (int i = 0; i < menu.size(); i++) {
            // Hidden menu items are left out.
            if (menu.getItem(i).isVisible()) {
                System.out.println("  menu: " + menu.getItem(i).getTitle());
            }
        }
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is hidden, so a hidden group skips its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
