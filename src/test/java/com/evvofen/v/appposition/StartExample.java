package com.evvofen.v.appposition;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evvofen.v.appposition.search.AppSearcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import playstore.PlayStoreStub;

/**
 * The start, with Robolectric as the app's host: MainActivity with the Play Store stand-in
 * running, drawn into target/screenshot.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        PlayStoreStub store = new PlayStoreStub();
        AppSearcher.PLAY_STORE_URL = store.getUrl();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The banner rotator's first tick comes after 700 ms.
        Thread.sleep(1500);
        // Runs the tasks posted to the main looper before the screen is drawn; the ad and consent
        // stubs deliver their answers there.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = controller.get().getWindow().getDecorView();
        // Uses the decor view's laid-out size, and createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + file.getAbsolutePath());
        controller.pause().stop().destroy();
        store.stop();
    }
}
