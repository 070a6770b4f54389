/*
 * Records two games straight into Statistics, opens StatisticsActivity, and checks its totals for
 * all clefs and for each clef, that a clef never played shows a prompt in place of its numbers,
 * and the perfect-game streak. text is shared with the other screen tests.
 */
package com.seldabex.solfeador.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.seldabex.solfeador.QuizType;
import com.seldabex.solfeador.R;
import com.seldabex.solfeador.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    @Test
    public void showsTheSumsForAllClefsAndEachClefAndPromptsWhereNoneWasPlayed() {
        Statistics statistics = new Statistics(RuntimeEnvironment.getApplication());
        // Treble: one minute, 20 right and 5 wrong; bass: half a minute, 20 right and 15 wrong.
        statistics.addGameStatistics(QuizType.TREBLE, 0, 60000, 20, 5, 60000, 20);
        statistics.addGameStatistics(QuizType.BASS, 3, 30000, 20, 15, 30000, 40);
        Activity activity = Robolectric.setupActivity(StatisticsActivity.class);

        // 60000 + 30000 ms is one minute thirty seconds.
        assertEquals("Time played: 1 m 30 s", text(activity, R.id.time_played));
        // 40 of 60 notes is 66.7%, shown as 66, so percentages are truncated, not rounded.
        assertEquals("Right notes: 40 (66%)", text(activity, R.id.right_notes));
        assertEquals("Wrong notes: 20 (33%)", text(activity, R.id.wrong_notes));
        // 40 right notes in 1.5 minutes is 26.67 per minute.
        assertEquals("Average speed: 26.67 notes/min", text(activity, R.id.average_speed));
        assertEquals("Time played: 1 m 00 s", text(activity, R.id.time_played_treble));
        assertEquals("Right notes: 20 (80%)", text(activity, R.id.right_notes_treble));
        // 15 of 35 bass notes is 42.9%, truncated to 42.
        assertEquals("Wrong notes: 15 (42%)", text(activity, R.id.wrong_notes_bass));

        // Alto was never played, so its first row shows the prompt and its other rows are hidden.
        assertEquals(activity.getString(R.string.complete_a_game), text(activity, R.id.time_played_alto));
        assertEquals(View.GONE, activity.findViewById(R.id.right_notes_alto).getVisibility());
        assertEquals("Games in a row without wrong notes: 0", text(activity, R.id.perfect_games));
    }

    /**
     * Fails with ClassCastException if the view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
