/*
 * Stores per-level progress for one quiz type in a private preferences file named after that type,
 * such as TrebleLevelFile, and returns the static level table for that clef. Callers report
 * results through updateStarsForLevel and updateMaxLevel, and neither one lowers a stored value.
 * starsForLevel and maxLevelPassed read the values back, with 0 as the default for unplayed
 * levels. starCountToText turns a star count into a three-symbol rating.
 */
package com.seldabex.solfeador;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidParameterException;

public class LevelManager {
    private final static String PREF_LEVEL_STARS = "LevelStars";
    private static final String PREF_MAX_LEVEL_PASSED = "MaxLevelPassed";

    public static final String BLACK_STAR = "\u2605";
    public static final String WHITE_STAR = "\u2606"; 

    private static final String LEVEL_FILE = "LevelFile";

	/**
	 * Each table has sixteen rows, one per level index. Each row holds two values, and the first
	 * is never above the second. The shown code only hands the tables out.
	 */
	private static final int[][] sBassLevels = {{13, 15}, 
	                                            {12, 16},
	                                            {10, 16},
	                                            {8, 16},
	                                            {7, 17},
	                                            {6, 18},
	                                            {5, 19},
	                                            {4, 20},
	                                            {3, 21},
	                                            {2, 22},
	                                            {1, 23},
	                                            {0, 24},
	                                            {0, 24},
	                                            {0, 24},
	                                            {0, 24},
	                                            {0, 24}};
	private static final int[][] sTrebleLevels = {{8, 10},
	                                              {7, 11},
	                                              {7, 13},
	                                              {7, 15},
	                                              {6, 16},
	                                              {5, 17},
	                                              {4, 18},
	                                              {3, 19},
	                                              {2, 20},
	                                              {1, 21},
	                                              {0, 22},
	                                              {0, 24},
	                                              {0, 24},
	                                              {0, 24},
	                                              {0, 24},
	                                              {0, 24}};
	private static final int[][] sAltoLevels = {{10, 12},
	                                            {9, 13},
	                                            {9, 15},
	                                            {9, 17},
	                                            {8, 18},
	                                            {7, 19},
	                                            {6, 20},
	                                            {5, 21},
	                                            {4, 22},
	                                            {3, 23},
	                                            {2, 24},
	                                            {0, 24},
	                                            {0, 24},
	                                            {0, 24},
	                                            {0, 24},
	                                            {0, 24}};

	private final SharedPreferences mPrefs;

	private final QuizType mQuizType;

	public LevelManager(Context context, QuizType quizType)
	{
		mQuizType = quizType;
		// Adding the quiz name to the file name keeps the stars and unlock progress of each quiz
		// type apart.
		mPrefs = context.getSharedPreferences(quizType.toString() + LEVEL_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the three single-clef types have tables; ALL throws InvalidParameterException.
	 */
	public int[][] levels()
	{
		switch (mQuizType)
		{
			case BASS:
				return sBassLevels;
			case TREBLE:
				return sTrebleLevels;
			case ALTO:
				return sAltoLevels;
			default:
				throw new InvalidParameterException("Wrong quizName in LevelManager");
		}
	}
	
	public int starsForLevel(int levelIndex)
	{
		return mPrefs.getInt(PREF_LEVEL_STARS + levelIndex, 0);
	}
	
	/**
	 * Holds one past the highest level index passed with at least one star, so 0 means no level
	 * has been passed yet.
	 */
	public int maxLevelPassed()
	{
		return mPrefs.getInt(PREF_MAX_LEVEL_PASSED, 0);
	}
	
	/**
	 * Zero stars counts as not passed. Passing level 3 while the maximum is 3 stores 4, and
	 * replaying level 1 changes nothing.
	 */
	public void updateMaxLevel(int numStars, int levelIndex)
	{
		if (numStars == 0)
			return;
		
		if (maxLevelPassed() <= levelIndex)
			putInt(PREF_MAX_LEVEL_PASSED, levelIndex + 1);
	}
	
	private void putInt(String name, int value)
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(name, value);
        editor.apply();
    }
    
	/**
	 * Keeps the best result: a count lower than the stored one is ignored, and an equal or higher
	 * count is written.
	 */
	public void updateStarsForLevel(int numStars, int levelIndex)
	{
		if (starsForLevel(levelIndex) > numStars)
			return;
		
        putInt(PREF_LEVEL_STARS + levelIndex, numStars);
	}
	
	/**
	 * Builds filled stars and then hollow ones, so 2 gives two black stars and one white. Counts
	 * above 3 give only black stars, since the second loop then runs zero times.
	 */
	public static String starCountToText(int starCount)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < starCount; ++i)
		{
			builder.append(BLACK_STAR);
		}
		for (int i = 0; i < 3 - starCount; ++i)
		{
			builder.append(WHITE_STAR);
		}
		return builder.toString();
	}
}
