/*
 * Checks two rules: where each clef puts its lowest staff line in MIDI notes and how it looks up a
 * clef by name, and how LevelManager keeps the count of levels passed.
 */
package com.seldabex.solfeador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void clefsPlaceTheirBottomStaffLineOnItsMidiNoteAndKnowTheirNames() {
        // Note 7 from the bottom is the lowest staff line: E4, G2 and F3.
        assertEquals(64, Clef.TREBLE.MidiNote(7));
        assertEquals(43, Clef.BASS.MidiNote(7));
        assertEquals(53, Clef.ALTO.MidiNote(7));
        // The lookup accepts the lower-case name; an unknown name throws IllegalArgumentException.
        assertEquals(Clef.BASS, Clef.fromString("bass"));
        try {
            Clef.fromString("Soprano");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void onlyAPassRaisesTheLevelsPassedAndAReplayNeverLowersThem() {
        LevelManager levelManager = new LevelManager(RuntimeEnvironment.getApplication(), QuizType.TREBLE);
        // A game with 0 stars is not a pass and leaves the count at 0.
        levelManager.updateMaxLevel(0, 0);
        assertEquals(0, levelManager.maxLevelPassed());
        // Passing level 3 sets the count to the level plus one, here 4.
        levelManager.updateMaxLevel(1, 3);
        assertEquals(4, levelManager.maxLevelPassed());
        // Passing a lower level afterwards, even with 3 stars, leaves 4.
        levelManager.updateMaxLevel(3, 1);
        assertEquals(4, levelManager.maxLevelPassed());
    }
}
