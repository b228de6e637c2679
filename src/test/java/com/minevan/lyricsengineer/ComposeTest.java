/*
 * Exercises compose from the main screen, with the dictionary either set directly in
 * MainActivity.patternRules or loaded from a file handed back as the browser's result. Words are
 * written as "syllables;stresses", with colons splitting both parts. The lyrics helper joins every
 * cell's lyric with "|", so holds and pauses show as empty slots. Background work is awaited by
 * idling the main looper, since DictionaryLoader reports through a toast.
 */
package com.minevan.lyricsengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Loading a dictionary, composing lyrics for a melody, choosing another word and the timeline
 * that draws them, all from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs the main looper until a background task has shown its message. */
    static String waitForToast(String start) {
        // Polls for up to about 5 seconds, 500 rounds of 10 ms, idling the main looper each round
        // so a finished task's message is shown. On timeout it returns the latest toast anyway, so
        // the assertion shows what appeared.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.startsWith(start)) {
                return text;
            }
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static void loadDictionary(MainActivity activity, String path) {
        activity.findViewById(R.id.dictionary).performClick();
        // The browser itself never runs: its started Intent is answered at once with RESULT_OK and
        // the file path.
        Intent result = new Intent().putExtra("selectedfile", path);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    static MainActivity compose(String melody, String... words) {
        // Static fields outlive each test, so stress mode and the word list are reset before every
        // compose.
        MainActivity.secondaryStress = false;
        MainActivity.patternRules = new ArrayList<PatternRule>();
        for (String word : words) {
            // "hap:py;1:0" becomes label "happy", syllables "hap:py" and stresses "1:0".
            MainActivity.patternRules.add(new PatternRule(word.split(";")[0].replace(":", ""), word.split(";")[0], word.split(";")[1]));
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.melody)).setText(melody);
        activity.findViewById(R.id.compose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String lyrics(MainActivity activity) {
        String lyrics = "";
        for (NoteCell cell : activity.notes) {
            lyrics = lyrics + cell.lyric + "|";
        }
        return lyrics;
    }

    @Test
    public void chosenDictionaryFileBecomesTheWordList() throws Exception {
        File file = folder.newFile("words.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("hap:py;1:0\nno tag here\nto:day;0:1\n");
        }
        MainActivity.loadPatternList = true;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        loadDictionary(activity, file.getPath());

        // All three lines are counted, but only the two with a stress part become words.
        assertEquals("Dictionary loaded.\nWords number:3", waitForToast("Dictionary loaded."));
        assertEquals(2, MainActivity.patternRules.size());
        PatternRule today = MainActivity.patternRules.get(1);
        assertEquals("today", today.label);
        assertEquals("01", today.pattern);
        assertEquals("to-", today.segments.get(0).lyric);
        assertEquals("-day", today.segments.get(1).lyric);
    }

    @Test
    public void unreadableDictionaryFileShowsItsError() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String missing = folder.getRoot().getPath() + "/missing.txt";
        loadDictionary(activity, missing);
        waitForToast("Dictionary loaded.");
        // The loader's message is the file error's own text.
        assertTrue(ShadowToast.showedToast(missing + " (No such file or directory)"));
    }

    @Test
    public void composeFitsWordsWhoseStressMatchesTheMelody() {
        MainActivity activity = compose("C4 - E4 - G4 - A4 -", "hap:py;1:0", "a:way;0:1");

        assertEquals(8, ((LinearLayout) activity.findViewById(R.id.grid)).getChildCount());
        // Each half of the melody gets happy; holds keep an empty lyric, and their syllable text
        // stays "-". Step 4 is G4: (4+1)*12+7 = 67.
        assertEquals("hap-||-py||hap-||-py||", lyrics(activity));
        assertEquals("-py", MainActivity.syllables.get(2).text);
        assertEquals("-", MainActivity.syllables.get(3).text);
        assertEquals(67, MainActivity.syllables.get(4).pitch);
        assertEquals("happy happy ", ShadowToast.getTextOfLatestToast());

        // in a run of notes each word is fitted from its own start, not the run's
        activity = compose("C4 D4 E4 F4 G4 A4 B4 C5", "ba:by;1:0", "a:lone;0:1", "un:der;0:0", "o:ver:all;1:0:0");
        // Across eight pitched steps the picks are overall, alone and under, and the last step
        // gets no word.
        assertEquals("o-|-ver-|-all|a-|-lone|un-|-der||", lyrics(activity));
        assertEquals("overall alone under ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnotherWordReplacesItsSyllables() {
        MainActivity activity = compose("C4 - E4 - G4 - A4 -", "hap:py;1:0", "sun:ny;1:0");
        NoteCell cell = activity.notes.get(0);
        // With two candidates, 1 minus the current index gives the other one.
        int other = 1 - cell.patternChoices.indexOf(cell.pattern);

        cell.choiceView.setSelection(other);
        shadowOf(Looper.getMainLooper()).idle();

        String word = cell.patternNames.get(other);
        // Both test words have three-letter first syllables, so the label splits into "hap-" and
        // "-py" or into "sun-" and "-ny".
        assertEquals(word.substring(0, 3) + "-", activity.notes.get(0).lyric);
        assertEquals("-" + word.substring(3), activity.notes.get(2).lyric);
        assertEquals("-" + word.substring(3), MainActivity.syllables.get(2).text);
    }

    @Test
    public void timelineDrawsEachPitchAndThePlayingStepInRed() {
        // Steps 0 and 4 are C4 and C5, an octave apart, and step 1 is made the playing step.
        MainActivity activity = compose("C4 G4 - - C5 - - -", "hap:py:day;1:0:1");
        activity.notes.get(1).highlight();
        TimelineView view = activity.gridView;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Each step gets an equal column, sampled at its middle; green marks a pitch line, and a
        // larger y is lower on screen, so C4 draws below C5.
        int step = view.getWidth() / 8;
        assertTrue(lineY(bitmap, step / 2, Color.rgb(0, 0xCC, 0)) > lineY(bitmap, 4 * step + step / 2, Color.rgb(0, 0xCC, 0)));
        assertTrue(lineY(bitmap, step + step / 2, Color.RED) >= 0);
        // Only the highlighted column has red.
        assertEquals(-1, lineY(bitmap, step / 2, Color.RED));
        assertEquals(-1, lineY(bitmap, 4 * step + step / 2, Color.RED));
    }

    /** The first row where column x has the colour, or -1. */
    static int lineY(Bitmap bitmap, int x, int color) {
        // Scans from top to bottom, so the first match is the highest row.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(x, y) == color) {
                return y;
            }
        }
        return -1;
    }
}
