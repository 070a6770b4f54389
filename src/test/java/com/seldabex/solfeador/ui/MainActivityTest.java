/*
 * Checks that MainActivity shows the new-user message on the first launch, nothing on a second
 * launch of the same version, and the new-version message once the version code rises; then that
 * its buttons start the levels, statistics and settings screens.
 */
package com.seldabex.solfeador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.seldabex.solfeador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void welcomesNewUsersAndUpdatesOnceAndLeadsToEveryScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Shown dialogs are counted across every activity in the test, so later checks compare
        // running totals.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.new_user_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Raising the version code in Robolectric's package manager makes the next launch count as
        // an update.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.new_version_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Intent levels = tap(activity, R.id.bass);
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        // The bass button's tag gives the quiz name that LevelsActivity reads.
        assertEquals("Bass", levels.getStringExtra(QuizActivity.QUIZ_NAME));
        assertEquals(StatisticsActivity.class.getName(), tap(activity, R.id.statistics).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tap(activity, R.id.settings).getComponent().getClassName());
    }

    /**
     * performClick runs the button's click handler; getNextStartedActivity removes the intent it
     * returns, so each tap reads its own.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
