/*
 * Launches MainActivity as Android would and checks the main screen's controls, the empty grid and
 * that the process survived. It then draws the screen, with the dialog on top, into
 * target/main-screen.png; NATIVE graphics mode lets the draw calls produce real pixels.
 */
package com.minevan.lyricsengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The app's start: MainActivity launched as Android launches it. Its screen is saved as
 * target/main-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsTheMainScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PLAY", ((Button) activity.findViewById(R.id.playsound)).getText().toString());
        assertNotNull(activity.findViewById(R.id.compose));
        assertNotNull(activity.findViewById(R.id.tempo));
        // The grid has no rows at start, and gridView must already sit inside the timeline view.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.grid)).getChildCount());
        assertTrue(activity.gridView.getParent() == activity.findViewById(R.id.timeline));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // the unlicensed dialog over it
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        Canvas canvas = new Canvas(bitmap);
        // Shifting by half the size difference centres the dialog: a 1080-wide screen and a
        // 900-wide dialog give an offset of 90.
        canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // FileOutputStream throws if the target folder is missing, and PNG ignores the quality
        // value 100.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
