/*
 * Queues leaderboard scores in memory and submits them to one Play Games leaderboard whenever the
 * shared GoogleApiClient is connected. Scores queued while offline wait for the next call to
 * uploadScores made while online.
 */
package com.seldabex.solfeador;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeaderboardManager {
    public static final String LEADERBOARD_ID = "CgkI2JWQtZQWEAIQDg";

    private static final String TAG = "LeaderobardManager";

    private final GoogleApiClient mGoogleApiClient;
    private final List<Integer> pendingScores = new ArrayList<>();

    public LeaderboardManager(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    public void newScore(int score) {
        Log.d(TAG, "In new score:" + score);
        // The score is queued before the upload attempt, so an offline score is kept, though only
        // for as long as this object lives.
        pendingScores.add(score);
        uploadScores();
    }

    public void uploadScores() {
        Log.d(TAG, "In uploadScores");
        if (!mGoogleApiClient.isConnected()) {
            Log.d(TAG, "In uploadScores: not connected");
            return;
        }
        Log.d(TAG, "In uploadScores: conected");
        // Submit every pending score and drop it from the queue
        Iterator<Integer> iterator = pendingScores.iterator();
        while (iterator.hasNext()) {
            Integer score = iterator.next();
            Log.d(TAG, "A score is submitted");
            Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, score);
            // Removing through the iterator drops each score after submission without a
            // ConcurrentModificationException.
            iterator.remove();
        }
    }
}
