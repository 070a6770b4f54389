/*
 * Records Play Games achievement progress in a private preferences file and sends it to the games
 * service whenever the shared GoogleApiClient is connected. Game code calls lastLevelUnlocked,
 * newLevelUnlocked and updateWithGameResults, and each of these ends in unlockAndUpload or
 * incrementAndUpload. Those two try the server first and then write the outcome locally.
 * uploadAchievements later replays each listed achievement whose last change was not issued, so it
 * does its work only when called after the client has connected. A separate counter of consecutive
 * perfect games drives the unlock of INFALLIBLE_ID.
 */
package com.seldabex.solfeador;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Tracks Play Games achievements in one local preferences file, so progress made while signed out
 * can be sent later by uploadAchievements. For each achievement, the ID key marks an unlock, the
 * ID + STATUS key records whether the last change was issued to the server and the ID + STEPS key
 * counts the increments not yet issued.
 */
public class AchievementManager {

    private static final String TAG = AchievementManager.class.getCanonicalName();

    private static final String STATUS = "_state";
    private static final String STEPS = "_steps";
    /**
     * Counts consecutive error-free games; any game with a mistake resets it to 0.
     */
    private static final String INFALLIBLE_COUNT = "CgkI2JWQtZQWEAIQBw_count";

    private static final String ACHIEVEMENTS_FILE = "AchievementsFile";

    private static final String ALL_NOTES_DISCOVERED_ALTO_ID = "CgkI2JWQtZQWEAIQDA";
    private static final String ALL_NOTES_DISCOVERED_BASS_ID = "CgkI2JWQtZQWEAIQAw";
    private static final String ALL_NOTES_DISCOVERED_TREBLE_ID = "CgkI2JWQtZQWEAIQAg";
    private static final String INFALLIBLE_ID = "CgkI2JWQtZQWEAIQBw";
    private static final String INVOLVED_ID = "CgkI2JWQtZQWEAIQCg";
    private static final String MASTER_ALTO_ID = "CgkI2JWQtZQWEAIQDQ";
    private static final String MASTER_BASS_ID = "CgkI2JWQtZQWEAIQBQ";
    private static final String MASTER_TREBLE_ID = "CgkI2JWQtZQWEAIQBA";
    private static final String TESTING_THE_WATERS_ID = "CgkI2JWQtZQWEAIQCQ";
    private static final String VETERAN_ID = "CgkI2JWQtZQWEAIQCw";

    private final GoogleApiClient mGoogleApiClient;
    /**
     * The same file, opened by name, that the static perfectGamesCount reads.
     */
    private final SharedPreferences mPrefs;

    public AchievementManager(Context context, GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
        mPrefs = context.getSharedPreferences(ACHIEVEMENTS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Marks the achievement unlocked locally even when offline. The stored status is true only if
     * the unlock was issued through a connected client, which lets uploadAchievements retry the
     * rest.
     */
    private void unlockAndUpload(String achievementID) {
        boolean status = false;
        if (mGoogleApiClient.isConnected()) {
            Games.Achievements.unlock(mGoogleApiClient, achievementID);
            status = true;
        }
        saveUnlockedAchievement(achievementID, status);
    }

    /**
     * Unlike saveUnlockedAchievement, this stores the uploaded flag and the count of steps not yet
     * issued, which are sent along with the next call made while connected.
     */
    private void incrementAndUpload(String achievementID, int steps) {
        boolean status = false;
        // Folds in steps saved by earlier offline calls: 2 stored plus 1 new gives 3. Those 3 are
        // sent as one increment when connected, or stored as the new pending count when not.
        steps += mPrefs.getInt(achievementID + STEPS, 0);
        if (mGoogleApiClient.isConnected()) {
            Games.Achievements.increment(mGoogleApiClient, achievementID, steps);
            status = true;
            // The pending steps were handed to the client, so the stored count restarts at 0.
            steps = 0;
        }
        saveAchievementStatus(achievementID, status, steps);
    }

    private void saveAchievementStatus(String achievementID, boolean status, int steps) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(achievementID + STATUS, status);
        editor.putInt(achievementID + STEPS, steps);
        editor.apply();
    }

    private boolean isAchievementUploaded(String achievementID) {
        // We need to default to "true" because increment achievements not existing in shared preferences
        // would be replaced by incrementAndUploaded.
        return mPrefs.getBoolean(achievementID + STATUS, true);
    }

    /**
     * Writes the unlock marker and the uploaded flag in one edit.
     */
    private void saveUnlockedAchievement(String achievementID, boolean status) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(achievementID, true);
        editor.putBoolean(achievementID + STATUS, status);
        editor.apply();
    }

    /**
     * ALL unlocks the three mastery achievements one after another.
     */
    public void lastLevelUnlocked(final QuizType type) {
        switch (type) {
            case TREBLE:
                unlockAndUpload(MASTER_TREBLE_ID);
                break;
            case BASS:
                unlockAndUpload(MASTER_BASS_ID);
                break;
            case ALTO:
                unlockAndUpload(MASTER_ALTO_ID);
                break;
            case ALL:
                unlockAndUpload(MASTER_TREBLE_ID);
                unlockAndUpload(MASTER_BASS_ID);
                unlockAndUpload(MASTER_ALTO_ID);
                break;
            default:
                Log.e(TAG, type.toString() + " is a wrong type in lastLevelUnlocked");
                break;
        }
    }

    /**
     * Adds one step to the clef's discovery achievement. ALL has no such achievement and throws
     * IllegalArgumentException.
     */
    public void newLevelUnlocked(final int levelIndex, final QuizType type) {
        String id;
        switch (type) {
            case TREBLE:
                id = ALL_NOTES_DISCOVERED_TREBLE_ID;
                break;
            case BASS:
                id = ALL_NOTES_DISCOVERED_BASS_ID;
                break;
            case ALTO:
                id = ALL_NOTES_DISCOVERED_ALTO_ID;
                break;
            default:
                throw new IllegalArgumentException(type.toString() + " is not a valid parameter");
        }
        incrementAndUpload(id, 1);
    }


    /**
     * Every finished game adds a step to three counting achievements, then updates the
     * perfect-game streak.
     */
    public void updateWithGameResults(int mistakes) {
        incrementAndUpload(TESTING_THE_WATERS_ID, 1);
        incrementAndUpload(INVOLVED_ID, 1);
        incrementAndUpload(VETERAN_ID, 1);
        if (mistakes == 0) {
            addPerfectGame();
            // apply updates the in-memory value at once, so this read sees the new count. Because
            // of ==, only the game that moves the streak from 19 to exactly 20 unlocks it; the
            // 21st does not.
            if (perfectGamesCount() == 20)
                unlockAndUpload(INFALLIBLE_ID);
        }
        else
            resetPerfectGames();
    }

    private void resetPerfectGames()
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(INFALLIBLE_COUNT, 0);
        editor.apply();
    }

    private int perfectGamesCount()
    {
        return mPrefs.getInt(INFALLIBLE_COUNT, 0);
    }

    /**
     * Reads the streak without a GoogleApiClient by opening the same file by name.
     */
    public static int perfectGamesCount(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(ACHIEVEMENTS_FILE, Context.MODE_PRIVATE);
        return prefs.getInt(INFALLIBLE_COUNT, 0);
    }

    private void addPerfectGame()
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(INFALLIBLE_COUNT, perfectGamesCount() + 1);
        editor.apply();
    }

    /**
     * An ID unlocked offline has a false status key and is retried by unlockAndUpload. An ID never
     * touched defaults to uploaded and is skipped.
     */
    private static final String[] ALL_BOOLEAN_ACHIEVEMENTS = {
	    MASTER_TREBLE_ID,
	    MASTER_BASS_ID,
	    MASTER_ALTO_ID,
	    INFALLIBLE_ID
    };

    /**
     * These are retried with zero new steps, which sends exactly the stored pending count.
     */
    private static final String[] ALL_INCREMENT_ACHIEVEMENTS = {
	    ALL_NOTES_DISCOVERED_TREBLE_ID,
	    ALL_NOTES_DISCOVERED_BASS_ID,
	    ALL_NOTES_DISCOVERED_ALTO_ID,
	    TESTING_THE_WATERS_ID,
	    INVOLVED_ID,
	    VETERAN_ID
    };

    /**
     * Returns at once when offline, since each retry would only rewrite the same pending state.
     */
    public void uploadAchievements() {
        if (!mGoogleApiClient.isConnected()) return;

	    for (String achievementID : ALL_BOOLEAN_ACHIEVEMENTS) {
            if (!isAchievementUploaded(achievementID)) {
                unlockAndUpload(achievementID);
            }
	    }

	    for (String achievementID : ALL_INCREMENT_ACHIEVEMENTS) {
            if (!isAchievementUploaded(achievementID)) {
                incrementAndUpload(achievementID, 0);
            }
	    }
    }
}
