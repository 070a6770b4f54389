/*
 * Checks that LevelsActivity lists the alto clef's sixteen levels, unlocks them as LevelManager
 * records passes, shows each row's number and stars, and starts QuizActivity only for an unlocked
 * row.
 */
package com.seldabex.solfeador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.seldabex.solfeador.LevelInfo;
import com.seldabex.solfeador.LevelManager;
import com.seldabex.solfeador.QuizType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest {

    @Test
    public void unlocksLevelsAsTheyArePassedAndStartsTheQuizForAnUnlockedOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelsActivity.class)
                .putExtra(QuizActivity.QUIZ_NAME, "Alto");
        ActivityController<LevelsActivity> controller = Robolectric.buildActivity(LevelsActivity.class, intent).setup();
        ListView list = controller.get().getListView();
        assertEquals(16, list.getCount());
        // With nothing passed, only level 0 is playable.
        assertEquals("100", unlockedLevels(list));

        LevelManager levelManager = new LevelManager(controller.get(), QuizType.ALTO);
        // Writes a pass of level 0 with 2 stars straight to storage, the way EndGameActivity
        // records a game.
        levelManager.updateStarsForLevel(2, 0);
        levelManager.updateMaxLevel(2, 0);
        // The list is rebuilt in onResume, so pausing and resuming picks up the new pass.
        controller.pause().resume();
        list = controller.get().getListView();
        assertEquals("110", unlockedLevels(list));
        // Row 0 shows level number 0 plus one and its stars.
        assertEquals("Level 1   \u2605\u2605\u2606", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        list.performItemClick(null, 2, 2);
        // Row 2 is still locked, so the click starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        Intent quiz = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("Alto", quiz.getStringExtra(QuizActivity.QUIZ_NAME));
        // The default of -1 makes a missing extra fail the check.
        assertEquals(1, quiz.getIntExtra(QuizActivity.LEVEL, -1));
    }

    /** Whether each of the first three rows is unlocked, as 1 or 0. */
    private static String unlockedLevels(ListView list) {
        String unlocked = "";
        for (int i = 0; i < 3; ++i) {
            unlocked += ((LevelInfo) list.getItemAtPosition(i)).unlocked ? "1" : "0";
        }
        return unlocked;
    }
}
