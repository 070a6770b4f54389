package com.seldabex.solfeador.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldabex.solfeador.R;

/**
 * The launcher: greets the user and leads to the three clefs, the statistics and the settings.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new WelcomeMessage(this).showWelcomeMessage();
    }

    public void onClef(View v) {
        // The button's tag holds the quiz name, e.g. "Treble".
        Intent intent = new Intent(this, LevelsActivity.class);
        intent.putExtra(QuizActivity.QUIZ_NAME, (String) v.getTag());
        startActivity(intent);
    }

    public void onStatistics(View v) {
        startActivity(new Intent(this, StatisticsActivity.class));
    }

    public void onSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
