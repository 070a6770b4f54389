/*
 * Shows the player's saved quiz results in one screen: overall totals, then separate totals for
 * treble, bass and alto clef quizzes, and finally the count of games finished without a wrong
 * note. onCreate calls showStatistics once per quiz type, each time with the four view ids that
 * belong to that type. showStatistics reads the counts from Statistics and turns them into labeled
 * text, while formatTime turns a millisecond total into a short readable duration.
 */
package com.seldabex.solfeador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldabex.solfeador.AchievementManager;
import com.seldabex.solfeador.QuizType;
import com.seldabex.solfeador.R;
import com.seldabex.solfeador.Statistics;

import java.util.Locale;

public class StatisticsActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        showStatistics(QuizType.ALL, R.id.time_played, R.id.right_notes, R.id.wrong_notes, R.id.average_speed);
        showStatistics(QuizType.TREBLE, R.id.time_played_treble, R.id.right_notes_treble, R.id.wrong_notes_treble, R.id.average_speed_treble);
        showStatistics(QuizType.BASS, R.id.time_played_bass, R.id.right_notes_bass, R.id.wrong_notes_bass, R.id.average_speed_bass);
        showStatistics(QuizType.ALTO, R.id.time_played_alto, R.id.right_notes_alto, R.id.wrong_notes_alto, R.id.average_speed_alto);
        final TextView perfectGames = findViewById(R.id.perfect_games);
        perfectGames.setText(getString(R.string.continuous_games_without_wrong_notes) +
                ": " +
                AchievementManager.perfectGamesCount(this));
    }

    /**
     * Fills the four views for one quiz type, or hides three of them and shows a prompt to play
     * when that type has no answered notes yet.
     */
    private void showStatistics(final QuizType quizType, int idTimePlayed, int idRightNotes, int idWrongNotes, int idAverageSpeed) {
        final TextView timePlayed = findViewById(idTimePlayed);
        final TextView rightNotes = findViewById(idRightNotes);
        final TextView wrongNotes = findViewById(idWrongNotes);
        final TextView averageSpeed = findViewById(idAverageSpeed);
        final Statistics statistics = new Statistics(this);

        timePlayed.setText(getString(R.string.time_played) + ": " + formatTime(statistics.timePlayedInMillis(quizType)));

        int totalQuestions = statistics.rightNotes(quizType) + statistics.wrongNotes(quizType);
        // The time text set just above is overwritten here, and this guard also keeps the
        // percentages below from dividing by zero.
        if (totalQuestions < 1) {
            timePlayed.setText(R.string.complete_a_game);
            rightNotes.setVisibility(View.GONE);
            wrongNotes.setVisibility(View.GONE);
            averageSpeed.setVisibility(View.GONE);
        } else {
            // Integer division truncates each percentage, so 2 right and 1 wrong give 66% and 33%,
            // and the two can add up to less than 100.
            rightNotes.setText(getString(R.string.right_notes) + ": " + statistics.rightNotes(quizType)
                    + " (" + (statistics.rightNotes(quizType) * 100) / totalQuestions + "%)");

            wrongNotes.setText(getString(R.string.wrong_notes) + ": " + statistics.wrongNotes(quizType)
                    + " (" + (statistics.wrongNotes(quizType) * 100) / totalQuestions + "%)");

            final float secondsPlayed = statistics.timePlayedInMillis(quizType) / 1000f;
            // Speed counts only right notes, so 30 right notes in 90000 ms is 90 seconds, giving
            // 20.00 notes per minute.
            final float avgNotesPerMinute = (statistics.rightNotes(quizType) / secondsPlayed) * 60;
            // String.format without a Locale uses the device's default, so the decimal separator
            // follows the user's language.
            averageSpeed.setText(getString(R.string.average) + ": " + String.format("%.2f", avgNotesPerMinute) + " " + getString(R.string.notes_per_min));
        }
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds, drops leftover milliseconds, and
     * leaves out leading zero units, so 3725000 gives "1 h 02 m 05 s" and 65000 gives "1 m 05 s".
     */
    static String formatTime(long timeInMillis) {

        final int MILLIS_PER_HOUR = 3600000;
        final int MILLIS_PER_MINUTE = 60000;
        final int MILLIS_PER_SECOND = 1000;

        final int hours = (int) (timeInMillis / MILLIS_PER_HOUR);
        final int minutes = (int) ((timeInMillis % MILLIS_PER_HOUR) / MILLIS_PER_MINUTE);
        final int seconds = (int) (((timeInMillis % MILLIS_PER_HOUR) % MILLIS_PER_MINUTE) / MILLIS_PER_SECOND);
        String time;
        if (hours > 0) {
            time = String.format(Locale.US, "%d h %02d m %02d s", hours, minutes, seconds);
        } else if (minutes > 0) {
            time = String.format(Locale.US, "%d m %02d s", minutes, seconds);
        } else {
            time = String.format(Locale.US, "%d s", seconds);
        }
        return time;
    }

}
