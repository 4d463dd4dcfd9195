package com.velbetra.ilos.uploader;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.velbetra.ilos.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void startsLoggedOut() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
        assertEquals(View.GONE, activity.uploadButton.getVisibility());
    }
}
