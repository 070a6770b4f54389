package com.seldabex.solfeador.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldabex.solfeador.LevelInfo;
import com.seldabex.solfeador.LevelManager;
import com.seldabex.solfeador.QuizType;
import com.seldabex.solfeador.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the levels of the clef named by QuizActivity.QUIZ_NAME with their stars; an unlocked level
 * starts a quiz.
 */
public class LevelsActivity extends ListActivity {

    private QuizType quizType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quizType = QuizType.fromString(getIntent().getStringExtra(QuizActivity.QUIZ_NAME));
        setTitle(quizType.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a finished game shows its stars and unlock.
        LevelManager levelManager = new LevelManager(this, quizType);
        List<LevelInfo> levels = new ArrayList<LevelInfo>();
        for (int i = 0; i < levelManager.levels().length; ++i) {
            LevelInfo levelInfo = new LevelInfo();
            levelInfo.level = i;
            levelInfo.numStars = levelManager.starsForLevel(i);
            // maxLevelPassed counts the levels passed, so it is also the index of the first level
            // not passed yet, which is playable.
            levelInfo.unlocked = i <= levelManager.maxLevelPassed();
            levels.add(levelInfo);
        }
        setListAdapter(new ArrayAdapter<LevelInfo>(this, android.R.layout.simple_list_item_1, levels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                LevelInfo levelInfo = getItem(position);
                view.setText(getString(R.string.level_indicator) + (levelInfo.level + 1) + "   "
                        + LevelManager.starCountToText(levelInfo.numStars));
                view.setEnabled(levelInfo.unlocked);
                return view;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        LevelInfo levelInfo = (LevelInfo) l.getItemAtPosition(position);
        if (!levelInfo.unlocked) {
            return;
        }
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra(QuizActivity.QUIZ_NAME, quizType.toString());
        intent.putExtra(QuizActivity.LEVEL, levelInfo.level);
        startActivity(intent);
    }
}
