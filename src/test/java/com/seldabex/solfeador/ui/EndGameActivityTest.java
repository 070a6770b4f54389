/*
 * Runs EndGameActivity under Robolectric with the extras a finished quiz sends, then checks the
 * texts it shows, what Statistics, LevelManager and AchievementManager hold afterwards, and the
 * messages logged under the "Games" tag, which the tests read as the calls made to the games
 * service. The helpers build the game's intent and collect those messages.
 */
package com.seldabex.solfeador.ui;

import static com.seldabex.solfeador.ui.StatisticsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seldabex.solfeador.AchievementManager;
import com.seldabex.solfeador.LevelManager;
import com.seldabex.solfeador.QuizType;
import com.seldabex.solfeador.R;
import com.seldabex.solfeador.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndGameActivityTest {

    /**
     * Robolectric builds a new application for each test, so every test starts from empty storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The end of a one-minute game of 20 right notes, with the extras that QuizActivity puts. */
    private static ActivityController<EndGameActivity> endOfGame(String clef, int level, int numWrong) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndGameActivity.class)
                .putExtra("com.seldabex.solfeador.num_right", 20)
                .putExtra("com.seldabex.solfeador.num_wrong", numWrong)
                .putExtra("com.seldabex.solfeador.total_time", 60000L)
                .putExtra(QuizActivity.LEVEL, level)
                .putExtra(QuizActivity.QUIZ_NAME, clef);
        // The controller is not yet created; callers choose setup() to reach resumed, or create()
        // alone so the games client never connects.
        return Robolectric.buildActivity(EndGameActivity.class, intent);
    }

    /** The messages logged under the tag, e.g. what the stand-ins were sent. */
    static List<String> logged(String tag) {
        List<String> sent = new ArrayList<String>();
        // ShadowLog keeps every message logged since the test began, in order, so repeated calls
        // see earlier ones too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sent.add(item.msg);
        }
        return sent;
    }

    @Test
    public void recordsAndShowsTheResultOnce() {
        ActivityController<EndGameActivity> controller = endOfGame("Treble", 0, 1).setup();
        // recreate passes saved state to the new instance, so the checks below must find one game
        // recorded, not two.
        controller.recreate();
        Activity activity = controller.get();

        assertEquals("Right notes: 20", text(activity, R.id.right_notes));
        assertEquals("Wrong notes: 1", text(activity, R.id.wrong_notes));
        // 60000 ms formats as one minute and zero seconds.
        assertEquals("Time: 1 m 00 s", text(activity, R.id.total_time));
        assertEquals("\u2605\u2605\u2606", text(activity, R.id.stars));
        // (0 + 1) * (20 - 1) * 60000 / 60000 = 19.
        assertEquals("Score: 19", text(activity, R.id.score));

        Statistics statistics = new Statistics(context);
        assertEquals(20, statistics.rightNotes(QuizType.TREBLE));
        assertEquals(1, statistics.wrongNotes(QuizType.ALL));
        assertEquals(60000, statistics.timePlayedInMillis(QuizType.TREBLE));
        LevelManager levelManager = new LevelManager(context, QuizType.TREBLE);
        assertEquals(2, levelManager.starsForLevel(0));
        // Passing level 0 makes the count 1, which unlocks level 1.
        assertEquals(1, levelManager.maxLevelPassed());
        // One wrong note keeps the perfect-game streak at 0.
        assertEquals(0, AchievementManager.perfectGamesCount(context));
    }

    @Test
    public void starsFallWithMistakesWhileTheLevelKeepsItsBestAndOnlyPerfectGamesMakeAStreak() {
        int[] mistakes = {0, 1, 2, 3, 5, 6};
        int[] stars = {3, 2, 2, 1, 1, 0};
        int[] streak = {1, 0, 0, 0, 0, 0};
        // Every pass is a new game at bass level 0 over the same storage, so later games see
        // earlier results.
        for (int i = 0; i < mistakes.length; ++i) {
            Activity activity = endOfGame("Bass", 0, mistakes[i]).setup().get();
            assertEquals(LevelManager.starCountToText(stars[i]), text(activity, R.id.stars));
            // The first, perfect game stored 3 stars; worse games afterwards do not lower them.
            assertEquals(3, new LevelManager(context, QuizType.BASS).starsForLevel(0));
            // The streak reaches 1 after the perfect game and goes back to 0 at the first wrong
            // note, staying there.
            assertEquals(streak[i], AchievementManager.perfectGamesCount(context));
        }
    }

    @Test
    public void passingTheLastLevelUnlocksTheClefsMastery() {
        // Passing level 14 sets the count to 15, so level 15 is playable.
        new LevelManager(context, QuizType.TREBLE).updateMaxLevel(1, 14);
        endOfGame("Treble", 15, 0).setup();
        assertEquals(16, new LevelManager(context, QuizType.TREBLE).maxLevelPassed());
        // The logged unlock call shows the mastery achievement went out when the client connected
        // during setup.
        assertTrue(logged("Games").contains("unlock CgkI2JWQtZQWEAIQBA"));
    }

    @Test
    public void achievementsAndScoreWaitForTheConnectionAndAreSentOnce() {
        // Two games end while signed out before a third one connects.
        endOfGame("Alto", 0, 0).create();
        // Neither screen is started, so neither connects; their results stay stored for the next
        // connection.
        endOfGame("Alto", 0, 0).create();
        ActivityController<EndGameActivity> controller = endOfGame("Alto", 0, 0).create();
        assertEquals(0, logged("Games").size());

        // start connects, and onConnected uploads everything the three games recorded.
        controller.start();
        List<String> sent = logged("Games");
        // The alto level unlock, the three games-played achievements with a step for each game,
        // and the score.
        assertTrue(sent.contains("increment CgkI2JWQtZQWEAIQDA by 1"));
        // The three games go out as one increment of 3, not one call per game.
        assertTrue(sent.contains("increment CgkI2JWQtZQWEAIQCQ by 3"));
        // Each game scores (0 + 1) * 20 * 60000 / 60000 = 20.
        assertTrue(sent.contains("submitScore CgkI2JWQtZQWEAIQDg 20"));
        assertEquals(5, sent.size());

        // Reconnecting uploads nothing more, since everything was already sent.
        controller.stop().start();
        assertEquals(5, logged("Games").size());
    }
}
