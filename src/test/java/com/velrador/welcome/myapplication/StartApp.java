/*
 * Launches the splash under Robolectric and follows the intent it hands over, using AppTestBase to
 * launch and wait. The Facebook SDK's init provider is set up before any activity is built. The
 * screenshot comes from the decor view drawing itself into an ARGB bitmap of its laid-out size,
 * which the native graphics mode turns into real pixels. The output path comes from the screenshot
 * system property, and defaults to target/screenshot.png.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start here (see README): Robolectric is its host. Launches showName against the server
 * that -Dserver.base names, lets it run to the screen it opens, prints that screen's visible texts
 * and writes its screenshot. Not a test: run only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The provider's onCreate starts the Facebook SDK, so it has run before the splash and the
        // next screen are created.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Activity splash = Robolectric.buildActivity(showName.class).setup().get();
        Activity screen = AppTestBase.launch(AppTestBase.nextActivity(splash));
        // The condition is always true, so the only effect of this call is whatever waiting
        // waitUntil does before it first checks.
        AppTestBase.waitUntil("the screen to settle", () -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppTestBase.visibleTexts(root)) System.out.println("  " + text);
        // Sized from the decor view's laid-out width and height; if either is 0, createBitmap
        // throws an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and the absolute form is what
        // gets printed.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
