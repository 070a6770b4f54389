/*
 * Plays QuizActivity under Robolectric with real key clicks: a full twenty-note game across a
 * rotation, the game clock across a pause, each clef's key for its lowest note, and the sound
 * played for a question. quizAsking seeds the saved state so a test knows which notes will be
 * asked; the long game finds each right key by trying all seven in turn.
 */
package com.seldabex.solfeador.ui;

import static com.seldabex.solfeador.ui.StatisticsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.seldabex.solfeador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * All seven note keys, so trying them in order always reaches the right one.
     */
    private static final int[] KEYS = {R.id.key_a, R.id.key_b, R.id.key_c, R.id.key_d, R.id.key_e, R.id.key_f, R.id.key_g};

    /**
     * Shared with SettingsActivityTest.
     */
    static Intent quizIntent(String clef, int level) {
        return new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra(QuizActivity.QUIZ_NAME, clef)
                .putExtra(QuizActivity.LEVEL, level);
    }

    /** A quiz brought back from saved state that asks the given notes, counted from the bottom. */
    private static ActivityController<QuizActivity> quizAsking(String clef, int... notes) {
        Bundle state = new Bundle();
        // The "quiz" key and the note list must match what QuizActivity saves and restores.
        state.putIntArray("quiz", notes);
        // Follows Android's order: create with the state, start, restore it, then resume.
        return Robolectric.buildActivity(QuizActivity.class, quizIntent(clef, 0))
                .create(state).start().restoreInstanceState(state).resume();
    }

    @Test
    public void playsTwentyNotesToTheEndCountingWrongKeysAcrossARotation() {
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, quizIntent("Treble", 0)).setup();
        QuizActivity quiz = controller.get();
        assertEquals("Level 1", text(quiz, R.id.level));
        assertEquals("0s", text(quiz, R.id.time_elapsed));

        // B is never right at treble level 1, whose notes are F, G and A.
        quiz.findViewById(R.id.key_b).performClick();
        // Counts the B clicked above.
        int wrong = 1;
        Vibrator vibrator = (Vibrator) quiz.getSystemService(Context.VIBRATOR_SERVICE);
        // A wrong key vibrates for 250 ms.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());

        for (int answered = 0; answered < 20; ++answered) {
            // Recreating halfway means the counts and progress must survive saved state.
            if (answered == 10) {
                quiz = controller.recreate().get();
            }
            // Fetched on every pass, because recreate gives a new activity with new views.
            ProgressBar progress = (ProgressBar) quiz.findViewById(R.id.progress_bar);
            assertEquals(answered, progress.getProgress());
            for (int key : KEYS) {
                quiz.findViewById(key).performClick();
                // Progress moving past answered, or the quiz finishing on the twentieth answer,
                // means the key was right; every other key tried counts as wrong.
                if (quiz.isFinishing() || progress.getProgress() != answered) {
                    break;
                }
                ++wrong;
            }
        }

        // The twentieth right answer finishes the quiz and starts EndGameActivity.
        assertTrue(quiz.isFinishing());
        Intent end = shadowOf(quiz).getNextStartedActivity();
        assertEquals(EndGameActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(20, end.getIntExtra("com.seldabex.solfeador.num_right", -1));
        // Includes wrong keys from both before and after the rotation.
        assertEquals(wrong, end.getIntExtra("com.seldabex.solfeador.num_wrong", -1));
        assertEquals(0, end.getIntExtra(QuizActivity.LEVEL, -1));
        assertEquals("Treble", end.getStringExtra(QuizActivity.QUIZ_NAME));
    }

    @Test
    public void timeAsleepWhilePausedIsLeftOutOfTheQuizTime() throws InterruptedException {
        long startedBefore = System.currentTimeMillis();
        // A one-note quiz, paused as soon as it is shown.
        ActivityController<QuizActivity> controller = quizAsking("Treble", 0).pause();
        // Robolectric's uptime clock stands still meanwhile, as it does in deep sleep.
        long pausedAfter = System.currentTimeMillis();
        // Half a second of wall-clock time passes while the uptime clock does not move.
        Thread.sleep(500);
        long asleep = System.currentTimeMillis() - pausedAfter;
        QuizActivity quiz = controller.resume().get();
        // E answers note 0 on the treble staff, which ends the quiz.
        quiz.findViewById(R.id.key_e).performClick();

        long totalTime = shadowOf(quiz).getNextStartedActivity().getLongExtra("com.seldabex.solfeador.total_time", -1);
        // The reported time can be at most the wall time elapsed less the sleep, so the paused
        // span was not counted.
        assertTrue(totalTime <= System.currentTimeMillis() - startedBefore - asleep);
    }

    @Test
    public void eachClefNamesItsLowestNoteWithItsOwnKey() {
        // Note 0 is E on the treble staff, G on the bass staff and F on the alto staff.
        String[] clefs = {"Treble", "Bass", "Alto"};
        int[] rightKeys = {R.id.key_e, R.id.key_g, R.id.key_f};
        for (int i = 0; i < clefs.length; ++i) {
            QuizActivity quiz = quizAsking(clefs[i], 0).get();
            // A is wrong for note 0 on all three clefs, so the quiz goes on.
            quiz.findViewById(R.id.key_a).performClick();
            assertFalse(clefs[i], quiz.isFinishing());
            quiz.findViewById(rightKeys[i]).performClick();
            // The right key answers the only note, which ends the quiz.
            assertTrue(clefs[i], quiz.isFinishing());
        }
    }

    @Test
    public void soundsTheNoteAskedWithTheChosenInstrument() {
        // commit writes at once, so the quiz reads these settings when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_sound_question", true)
                .putString("pref_instrument", "Violin")
                .commit();
        // Note 7 is the treble's lowest staff line, MIDI 64 per RulesTest.
        quizAsking("Treble", 7);

        // Program change to program 40, then note on for E4 (MIDI 64) at velocity 100.
        assertEquals("[event [-64, 40], event [-112, 64, 100]]", EndGameActivityTest.logged("MidiDriver").toString());
    }
}
