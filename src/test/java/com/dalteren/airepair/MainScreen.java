/*
 * Starts a server through TestSupport and builds and lays out MainActivity with Robolectric. It
 * then confirms the first dialog, optionally switches tab, prints every visible text and renders
 * the decor view to a PNG.
 */
package com.dalteren.airepair;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteren.airepair.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (see README): boots the stand-in server and MainActivity inside Robolectric, agrees to the privacy
 * notice as a new user would, prints the texts the main screen shows and writes target/main-screen.png.
 * Run with -Dtab=1 for the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreen {

    @Test
    public void show() throws Exception {
        TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLatestDialog is the last dialog shown; if none was shown it is null and the test
        // fails here.
        ShadowDialog.getLatestDialog().findViewById(R.id.users_know_confirm).performClick();
        if ("1".equals(System.getProperty("tab"))) {
            main.findViewById(R.id.main_mine).performClick();
        }
        TestSupport.waitUntil(() -> true);
        View root = main.getWindow().getDecorView();
        print(root);
        // The size comes from the decor view's layout, so setup() must have laid it out; a zero
        // size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder under the working directory must already exist, or opening the stream
        // fails.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("user.dir") + "/target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/main-screen.png");
    }

    private static void print(View view) {
        // Hidden views are skipped with their whole subtree. The walk is depth-first in child
        // order, and Buttons print too because they are TextView subclasses.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
