/*
 * Launches MainActivity with Robolectric and checks what onCreate starts: a licence check that is
 * refused here, self-checks that kill a debuggable or re-signed app, per-type tracker caching,
 * sound loading with its status line, and the tempo picker. start() drains the main looper, so
 * answers posted there, such as the licence refusal, are handled before any assertion.
 */
package com.minevan.lyricsengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * What MainActivity.onCreate starts: the licence check, the self-checks, the tracker, the sound
 * loading and the tempo picker.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void licenceCheckIsRefusedAndExitEndsTheApp() {
        // The licence fields are static and outlive an activity, so they are cleared first; the
        // asserted values then come only from this start's refusal.
        MainActivity.licensed = "";
        MainActivity.licenseStatus = "";
        MainActivity activity = start();

        assertEquals("NO", MainActivity.licensed);
        assertEquals("DON'T ALLOW - NOT_LICENSED [561]", MainActivity.licenseStatus);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Update/Buy", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The neutral button is the exit choice, and once its click is processed the activity must
        // be finishing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debuggableAppIsKilled() {
        // Setting FLAG_DEBUGGABLE before start makes the self-check kill the process;
        // ShadowProcess only records the kill, so the test keeps running and can assert it.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void appSignedByAnotherCertificateIsKilled() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // The package's signatures are replaced with one certificate that is not the app's, so the
        // signature self-check kills the process.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).signatures = new Signature[] {new Signature("308201a2a0030201")};
        start();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void trackerIsCreatedOncePerType() {
        MelodyEngineer app = (MelodyEngineer) start().getApplication();
        // getTracker must cache one tracker per type: the same type twice gives the same object,
        // and different types give different ones.
        assertSame(app.getTracker(MelodyEngineer.TrackerType.APP_TRACKER), app.getTracker(MelodyEngineer.TrackerType.APP_TRACKER));
        assertNotSame(app.getTracker(MelodyEngineer.TrackerType.APP_TRACKER), app.getTracker(MelodyEngineer.TrackerType.GLOBAL_TRACKER));
    }

    @Test
    public void soundsAreLoadedAndTheStatusChangesAtTheLastSample() {
        MainActivity activity = start();
        TextView status = (TextView) activity.findViewById(R.id.soundload);
        // The 61 note entries include the pause P, and 2 click sounds are registered.
        assertEquals(61, MainActivity.noteSounds.size());
        assertEquals(2, MainActivity.clickSounds.size());

        ShadowSoundPool pool = shadowOf(MainActivity.noteSoundPool);
        String last = null;
        // The entry mapped to 61 is held back and P is skipped; every other sample is reported
        // loaded, and the status must still read Loading sounds.
        for (Map.Entry<String, Integer> sound : MainActivity.noteSounds.entrySet()) {
            if (sound.getValue() == 61) {
                last = sound.getKey();
            } else if (!sound.getKey().equals("P")) {
                pool.notifyResourceLoaded(resource(activity, sound.getKey()), true);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading sounds...", status.getText().toString());

        // soundsLoaded turns true and the status switches to the credit line only when the
        // held-back sample loads.
        pool.notifyResourceLoaded(resource(activity, last), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.soundsLoaded);
        assertEquals("© Example Apps", status.getText().toString());
    }

    /**
     * Builds the raw resource name from a note: C#4 becomes c#4, then cs4, then cs4_1;
     * getIdentifier returns 0 when no such resource exists.
     */
    static int resource(MainActivity activity, String note) {
        String name = note.toLowerCase().replace("#", "s") + "_1";
        return activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
    }

    @Test
    public void pickedTempoIsThePlaybackTempo() {
        // The tempo starts at 120, so a value of 150 can only come from the picker.
        MainActivity.tempo = 120;
        MainActivity activity = start();
        CustomNumberPicker picker = (CustomNumberPicker) activity.findViewById(R.id.tempo);
        EditText field = null;
        // The picker's text field is found by scanning its children, and it must show 12sp text.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                field = (EditText) picker.getChildAt(i);
            }
        }
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, activity.getResources().getDisplayMetrics());
        assertEquals(small, field.getTextSize(), 0.01f);

        field.requestFocus();
        field.setText("150");
        // Losing focus commits the typed 150, which must reach the static MainActivity.tempo.
        field.clearFocus();
        assertEquals(150, MainActivity.tempo);
    }
}
