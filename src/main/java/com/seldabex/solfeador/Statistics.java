/*
 * Accumulates play time, right and wrong note counts, per-level best times and a single high score
 * in one private preferences file. Keys are built by adding the quiz type name to a fixed prefix,
 * plus the level index for best times. addGameStatistics writes all the updates for one game in a
 * single apply.
 */
package com.seldabex.solfeador;

import android.content.Context;
import android.content.SharedPreferences;

public class Statistics {
	private final static String STATISTICS_FILE = "com.seldabex.solfeador.statistics";
	private final static String PREF_TIME_PLAYED = "com.seldabex.solfeador.time_played";
	private final static String PREF_WRONG_NOTES = "com.seldabex.solfeador.wrong_notes";
	private final static String PREF_RIGHT_NOTES = "com.seldabex.solfeador.right_notes";
	private final static String PREF_BEST_SO_FAR = "com.seldabex.solfeador.best_so_far";
	private final static String PREF_HIGH_SCORE	 = "com.seldabex.solfeador.high_score";
	
	private final SharedPreferences mGeneralPrefs;
	
	public Statistics(Context context)
	{
		mGeneralPrefs = context.getSharedPreferences(STATISTICS_FILE, Context.MODE_PRIVATE);
	}

	public long timePlayedInMillis(QuizType quizType)
	{
		return mGeneralPrefs.getLong(prefName(PREF_TIME_PLAYED, quizType), 0);
	}
	
	public int rightNotes(QuizType quizType)
	{
		return mGeneralPrefs.getInt(prefName(PREF_RIGHT_NOTES, quizType), 0);
	}
	
	public int wrongNotes(QuizType quizType)
	{
		return mGeneralPrefs.getInt(prefName(PREF_WRONG_NOTES, quizType), 0);
	}
	
	/**
	 * Adds the game's totals both to the ALL keys and to the keys of the given type. When quizType
	 * is ALL, both puts hit the same key with the same sum, because reads still see the stored
	 * values until apply, so nothing is counted twice.
	 */
	public void addGameStatistics(QuizType quizType, int levelIndex, long timePlayedInMillis,
            int rightNotes, int wrongNotes, long bestTime, int score)
	{
		SharedPreferences.Editor editor = mGeneralPrefs.edit();
		editor.putLong(prefName(PREF_TIME_PLAYED, QuizType.ALL), timePlayedInMillis(QuizType.ALL) + timePlayedInMillis);
		editor.putInt(prefName(PREF_RIGHT_NOTES, QuizType.ALL), rightNotes(QuizType.ALL) + rightNotes);
		editor.putInt(prefName(PREF_WRONG_NOTES, QuizType.ALL), wrongNotes(QuizType.ALL) + wrongNotes);
		editor.putLong(prefName(PREF_TIME_PLAYED, quizType), timePlayedInMillis(quizType) + timePlayedInMillis);
		editor.putInt(prefName(PREF_RIGHT_NOTES, quizType), rightNotes(quizType) + rightNotes);
		editor.putInt(prefName(PREF_WRONG_NOTES, quizType), wrongNotes(quizType) + wrongNotes);
		
		// A stored 0 means no time is recorded yet; otherwise the smaller time wins. A stored
		// 30000 is replaced by a bestTime of 25000 but kept against 35000.
		if (bestSoFarInMillis(quizType, levelIndex) == 0 || bestSoFarInMillis(quizType, levelIndex) >= bestTime)
			editor.putLong(prefLevelName(PREF_BEST_SO_FAR, quizType, levelIndex), bestTime);

		// The high score is one value shared by all quiz types.
		if (score > highScore())
            editor.putInt(PREF_HIGH_SCORE, score);
		
		editor.apply();
	}
	
	private String prefName(String name, QuizType quizType)
	{
		return name + quizType.toString();
	}
	
	private String prefLevelName(String name, QuizType quizType, int levelIndex)
	{
		return name + quizType.toString() + levelIndex;
	}
	
	public long bestSoFarInMillis(QuizType quizType, int levelIndex)
	{
		return mGeneralPrefs.getLong(prefLevelName(PREF_BEST_SO_FAR, quizType, levelIndex), 0);
	}
	
	public int highScore()
	{
		return mGeneralPrefs.getInt(PREF_HIGH_SCORE, 0);
	}
}
