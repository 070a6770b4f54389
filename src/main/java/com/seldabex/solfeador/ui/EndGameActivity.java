/*
 * Turns the counts a finished quiz sends in its extras into stars and a score, shows them, and
 * records them in the statistics, the clef's level progress, the achievements and the leaderboard,
 * but only when the screen is first created. The achievement and leaderboard managers share one
 * Games API client. Results are recorded in onCreate, before onStart connects that client, and
 * onConnected then has the managers upload what they hold. onStop disconnects, so the client
 * connects again each time the screen starts.
 */
package com.seldabex.solfeador.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.seldabex.solfeador.AchievementManager;
import com.seldabex.solfeador.LeaderboardManager;
import com.seldabex.solfeador.LevelManager;
import com.seldabex.solfeador.QuizType;
import com.seldabex.solfeador.R;
import com.seldabex.solfeador.Statistics;

/**
 * Shows the result of a finished quiz and records it: statistics, stars, the next level's unlock,
 * achievements and the leaderboard score.
 */
public class EndGameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Shared by both managers, which record results while it is disconnected and upload them from
     * onConnected.
     */
    private GoogleApiClient googleApiClient;
    private AchievementManager achievementManager;
    private LeaderboardManager leaderboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_game);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(Games.API)
                .build();
        achievementManager = new AchievementManager(this, googleApiClient);
        leaderboardManager = new LeaderboardManager(googleApiClient);

        // A missing extra reads as 0 or null; the keys must match those QuizActivity puts, as
        // EndGameActivityTest uses them.
        Intent intent = getIntent();
        int numRight = intent.getIntExtra("com.seldabex.solfeador.num_right", 0);
        int numWrong = intent.getIntExtra("com.seldabex.solfeador.num_wrong", 0);
        long totalTimeInMillis = intent.getLongExtra("com.seldabex.solfeador.total_time", 0);
        // Levels are counted from 0 here; LevelsActivity shows level 0 as "Level 1".
        int level = intent.getIntExtra(QuizActivity.LEVEL, 0);
        QuizType quizType = QuizType.fromString(intent.getStringExtra(QuizActivity.QUIZ_NAME));

        // Example from EndGameActivityTest: 20 right and 1 wrong in 60000 ms at level 0 give 2
        // stars and (0 + 1) * 19 * 60000 / 60000 = 19 points. The 60000L turns the product into a
        // long before the division, and more wrong than right notes count as 0, not a negative
        // score.
        int stars = starsForMistakes(numWrong);
        // Right notes less wrong notes, per minute, times the level number.
        int score = (int) ((level + 1) * Math.max(0, numRight - numWrong) * 60000L / totalTimeInMillis);

        // A recreated screen shows the result again but records nothing more.
        if (savedInstanceState == null) {
            recordResults(quizType, level, totalTimeInMillis, numRight, numWrong, stars, score);
        }

        setText(R.id.right_notes, getString(R.string.right_notes) + ": " + numRight);
        setText(R.id.wrong_notes, getString(R.string.wrong_notes) + ": " + numWrong);
        setText(R.id.total_time, getString(R.string.time) + ": " + StatisticsActivity.formatTime(totalTimeInMillis));
        setText(R.id.stars, LevelManager.starCountToText(stars));
        setText(R.id.score, getString(R.string.score) + ": " + score);
    }

    /**
     * 0 wrong notes give 3 stars, 1-2 give 2, 3-5 give 1 and more give 0, which is no pass.
     */
    private static int starsForMistakes(int numWrong) {
        if (numWrong == 0) {
            return 3;
        } else if (numWrong <= 2) {
            return 2;
        } else if (numWrong <= 5) {
            return 1;
        }
        return 0;
    }

    private void recordResults(QuizType quizType, int level, long totalTimeInMillis, int numRight,
                               int numWrong, int stars, int score) {
        new Statistics(this).addGameStatistics(quizType, level, totalTimeInMillis, numRight, numWrong,
                totalTimeInMillis, score);

        LevelManager levelManager = new LevelManager(this, quizType);
        // Read before the update, so the comparison below sees whether this game raised the count
        // of levels passed.
        int maxLevelBefore = levelManager.maxLevelPassed();
        levelManager.updateStarsForLevel(stars, level);
        levelManager.updateMaxLevel(stars, level);
        // maxLevelPassed becomes the passed level plus one, so level + 1 is the newly unlocked
        // level; with 16 levels, passing level 15 gives 16, which is not below 16 and so counts as
        // mastering the clef.
        if (levelManager.maxLevelPassed() > maxLevelBefore) {
            if (level + 1 < levelManager.levels().length) {
                achievementManager.newLevelUnlocked(level + 1, quizType);
            } else {
                achievementManager.lastLevelUnlocked(quizType);
            }
        }
        // Per EndGameActivityTest, a game with no wrong notes adds one to the perfect-game streak
        // and any wrong note resets it to 0.
        achievementManager.updateWithGameResults(numWrong);
        leaderboardManager.newScore(score);
    }

    /**
     * Every id passed in must name a TextView in activity_end_game, or the cast fails.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here, after onCreate has recorded the results, lets onConnected upload them.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Sends what was recorded while disconnected, this game's results included.
        achievementManager.uploadAchievements();
        leaderboardManager.uploadScores();
    }
}
