/*
 * Drives one launch end to end: optionally seeds the backend standIns with a signed-in user and a
 * followed friend's two photos, launches, waits, then dumps the screen as text and as a PNG. The
 * seeding runs before launch, so the started app finds it already in place. printTexts walks the
 * view tree depth first and image produces the photo bytes.
 */
package com.garveno.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandIns;

/**
 * The app's start (see README): the manifest's launcher activity under Robolectric, against the
 * stand-ins from stubs/. With -Dgarveno.start=signed-in the user is signed in and follows a friend
 * who has published two photos. Prints the resumed activity and the texts on screen, and writes
 * the screen to target/app-start.png. Surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns standIns = TestSupport.standIns();
        // Without the property no user is signed in here.
        if ("signed-in".equals(System.getProperty("garveno.start"))) {
            String me = TestSupport.signIn(standIns);
            standIns.backend.addUser("friend", "Jonas");
            standIns.backend.follow(me, "friend");
            standIns.backend.addPhoto("friend", "Morning at the #lake", image(Color.rgb(30, 136, 229)));
            // The second caption mentions the signed-in user by name.
            standIns.backend.addPhoto("friend", "Dinner with @" + me, image(Color.rgb(251, 140, 0)));
        }
        Activity activity = TestSupport.launch();
        // The condition looks only at the clock, so this waits a fixed three seconds inside
        // TestSupport.await.
        long end = System.currentTimeMillis() + 3000;
        TestSupport.await("the screen to settle", () -> System.currentTimeMillis() > end);

        System.out.println("Resumed activity: " + activity.getClass().getName());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        File png = new File("target/app-start.png");
        // The bitmap takes the decor view's laid-out size, so the PNG shows the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        standIns.stop();
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children, so only texts actually on
        // screen are printed.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static byte[] image(int color) throws IOException {
        // A 320x240 image in a single colour, so the two photos can be told apart on the saved
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
