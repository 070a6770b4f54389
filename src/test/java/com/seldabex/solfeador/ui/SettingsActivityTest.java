/*
 * Checks that the notation and instrument settings show their defaults as summaries, that picking
 * Latin in the notation dialog updates its summary, and that a quiz started afterwards labels its
 * keys with Latin note names.
 */
package com.seldabex.solfeador.ui;

import static com.seldabex.solfeador.ui.StatisticsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;

import com.seldabex.solfeador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void chosenNotationShowsAsItsSummaryAndNamesTheQuizKeys() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        Preference notation = settings.findPreference("pref_notation_type");
        // With nothing stored, each preference shows its default value.
        assertEquals("English", notation.getSummary());
        assertEquals("Acoustic Grand Piano", settings.findPreference("pref_instrument").getSummary());

        // The user taps the notation row and picks Latin in its dialog.
        settings.getListView().performItemClick(null, 0, 0);
        // Idling the main looper lets the dialog appear before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the second entry in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Lets the choice take effect before the summary is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Latin", notation.getSummary());

        // A quiz started afterwards reads the stored notation.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, QuizActivityTest.quizIntent("Bass", 0)).setup().get();
        assertEquals("La", text(quiz, R.id.key_a));
        assertEquals("Sol", text(quiz, R.id.key_g));
    }
}
