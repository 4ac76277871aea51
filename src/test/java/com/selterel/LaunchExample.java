/*
 * Drives the app from its launcher intent the way a device cold start would, under Robolectric
 * with native graphics so the decor view can really be drawn. The server starts once per class
 * before any activity exists. launch() resolves the launcher activity, brings it up through
 * start() and steps past LegalDesclaimer when it appears. It then dumps the visible texts with
 * print() and renders the home screen to a PNG. start() is package-visible and is reused by the
 * other tests to start activities.
 */
package com.selterel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterel.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch example: starts the server stand-in and the activity the manifest names as launcher,
 * accepts the first run's disclaimer, prints the texts on screen and writes a screenshot of the
 * home screen to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void launch() throws Exception {
        // Asks the package manager for this package's own launcher intent; it is null when the
        // manifest declares no launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        Activity activity = start(launch);
        if (activity instanceof LegalDesclaimer) {
            System.out.println("Screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            activity.findViewById(R.id.ok).performClick();
            // Clicking OK starts the next screen, which replaces the disclaimer as the activity
            // under inspection.
            activity = start(shadowOf(activity).getNextStartedActivity());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root);
        // An unmeasured view reports zero width or height, which Bitmap.createBitmap rejects, so
        // each side is clamped to at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target must already exist relative to the
        // working directory.
        FileOutputStream out = new FileOutputStream(new File("target/launch.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/launch.png");
    }

    /** Starts the intent's activity as the platform does: one that finishes in onCreate hands on to what it started. */
    static Activity start(Intent intent) throws Exception {
        // Rebuilds the class from the intent's component, so only explicit intents work; an
        // implicit one has no component here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        // An activity that finishes during onCreate never shows, so the activity it started is
        // followed instead, recursively, until one stays.
        if (activity.isFinishing()) {
            return start(shadowOf(activity).getNextStartedActivity());
        }
        controller.start().postCreate(null).resume().visible();
        // Idling drains work posted during resume, so callers see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // Skips whole invisible subtrees; a TextView prints its text or, when that is empty, its
        // hint in brackets.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
