/*
 * Checks the rules composing rests on: the repeat count each step gets from holds and pauses,
 * stress weights with secondary stress off and on, and how a PatternRule splits syllables and
 * compares stress strings.
 */
package com.minevan.lyricsengineer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that composing rests on: step durations, stress weights and pattern matching.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static int[] weights(String steps) {
        LyricPhrase phrase = new LyricPhrase(steps, 8);
        phrase.analyze();
        int[] weights = new int[phrase.words.size()];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = phrase.words.get(i).weight;
        }
        return weights;
    }

    @Test
    public void holdsLengthenTheStepBeforeThemAndPausesHaveNoDuration() {
        LyricPhrase lyric = new LyricPhrase("* * * * -", 8);
        lyric.assignDurations();
        NotePhrase melody = new NotePhrase("C4 - P - E4", 8);
        melody.assignDurations();

        // Step 3 takes the hold after it and gets 2, while the hold itself gets -1.
        assertEquals(2, lyric.words.get(3).repeat);
        assertEquals(-1, lyric.words.get(4).repeat);
        // C4 takes its hold (2); the pause and the hold after it both get -1, so a hold after a
        // pause lengthens nothing.
        assertEquals(2, melody.notes.get(0).repeat);
        assertEquals(-1, melody.notes.get(2).repeat);
        assertEquals(-1, melody.notes.get(3).repeat);
        assertEquals(1, melody.notes.get(4).repeat);
    }

    @Test
    public void weightsTakeTheStrongestBeatOfEachStepAndSecondaryStressOnlyWhenOn() {
        // secondaryStress is a shared static switch, so it is turned off again at the end.
        MainActivity.secondaryStress = false;
        assertArrayEquals(new int[] {1, 0, 0, 1, 0}, weights("* * * * -"));
        MainActivity.secondaryStress = true;
        assertArrayEquals(new int[] {1, 2, 0, 1, 0}, weights("* * * * -"));
        MainActivity.secondaryStress = false;
    }

    @Test
    public void patternMatchesExactlyOrWithSecondaryStressAsUnstressed() {
        // The first syllable gets a trailing hyphen, middle ones get both, and the last gets a
        // leading one; a single syllable gets none.
        PatternRule rule = new PatternRule("beautiful", "beau:ti:ful", "1:0:0");
        assertEquals("beau-", rule.segments.get(0).lyric);
        assertEquals("-ti-", rule.segments.get(1).lyric);
        assertEquals("-ful", rule.segments.get(2).lyric);
        assertEquals("sun", new PatternRule("sun", "sun", "1").segments.get(0).lyric);

        assertTrue(rule.matches("100"));
        assertFalse(rule.matches("120"));
        // matchesFuzzy reads 2 as 0, so 120 passes as 100; 010 fails because the main stress has
        // moved.
        assertTrue(rule.matchesFuzzy("120"));
        assertFalse(rule.matchesFuzzy("010"));
    }
}
