/*
 * Drives the file browser that the dictionary button opens, against a temporary folder whose path
 * is stored in the "currentfolder" preference before the browser starts. The first test walks into
 * a subfolder, back out, and confirms a file, checking the rows, the saved folder and the returned
 * path. The second test points the preference at a folder that does not exist.
 */
package com.minevan.lyricsengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The dictionary button's file browser: folders and .txt files, into a folder and back, a file
 * confirmed and returned.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads every row of the browser's list adapter, in display order, as a string.
     */
    static List<String> rows(Browser browser) {
        ListAdapter adapter = browser.getListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void browsesIntoAFolderAndBackAndReturnsTheChosenFile() throws Exception {
        File root = folder.getRoot();
        new File(root, "words").mkdir();
        new File(root, "words/inner.txt").createNewFile();
        new File(root, "b.txt").createNewFile();
        new File(root, "A.txt").createNewFile();
        new File(root, "song.mid").createNewFile();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("currentfolder", root.getPath()).commit();

        // The Intent the main screen starts is reused, so the browser launches exactly as the
        // button launches it.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.dictionary).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Browser browser = Robolectric.buildActivity(Browser.class, started).setup().get();

        assertEquals("> " + root.getPath(), ((TextView) browser.findViewById(R.id.path)).getText().toString());
        // The root row and the parent row come first, then the text files and the folder with a
        // trailing slash; song.mid is not listed.
        assertEquals(Arrays.asList("/", "../", "A.txt", "b.txt", "words/"), rows(browser));

        // Position 4 is "words/"; entering it also stores the new folder in the preference.
        browser.getListView().performItemClick(null, 4, 4);
        assertEquals(Arrays.asList("/", "../", "inner.txt"), rows(browser));
        assertEquals(root.getPath() + "/words",
                PreferenceManager.getDefaultSharedPreferences(browser).getString("currentfolder", ""));

        browser.onBackPressed();
        assertEquals(Arrays.asList("/", "../", "A.txt", "b.txt", "words/"), rows(browser));

        // Position 3 is "b.txt", which asks for confirmation before anything is returned.
        browser.getListView().performItemClick(null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select b.txt?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main thread finish handling the click before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(root.getPath() + "/b.txt", shadowOf(browser).getResultIntent().getStringExtra("selectedfile"));
    }

    @Test
    public void savedFolderThatCannotBeListedFallsBackToTheRootWithNoParentRow() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("currentfolder", new File(folder.getRoot(), "gone").getPath()).commit();
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        // With no "../" row, the browser has fallen back to the filesystem root, which has no
        // parent.
        assertFalse(rows(browser).contains("../"));
    }
}
