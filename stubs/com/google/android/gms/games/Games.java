/*
 * Stand-in for Google Play Games, a sign-in service that no registry serves. It reaches no
 * server: each call logs what it was sent (tag "Games"). Only the members that the app calls are
 * here.
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    private static final String TAG = "Games";

    public static final Object API = new Object();

    private Games() {
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "unlock " + id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            Log.i(TAG, "increment " + id + " by " + numSteps);
        }
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }
    }
}
