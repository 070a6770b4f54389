/*
 * Runs one timed note-reading quiz: it draws a fixed number of random note positions for the
 * chosen level, shows them one by one on the sheet-music view and scores presses of the seven
 * letter keys until a correct answer is given for each. Only a correct answer advances the queue
 * held in questionsFromBottom; when it runs out, the counts and total time go to EndGameActivity.
 * A Handler repeatedly reposts TimeUpdater to refresh the clock, and the start time is shifted
 * across pauses and saved state so paused time is not counted. When question or answer sound is
 * enabled in preferences, notes are played through a MIDI driver.
 */
package com.seldabex.solfeador.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldabex.solfeador.Clef;
import com.seldabex.solfeador.LevelManager;
import com.seldabex.solfeador.QuizType;
import com.seldabex.solfeador.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

import org.billthefarmer.mididriver.MidiDriver;

public class QuizActivity extends Activity {
    public final static String QUIZ_NAME = "com.seldabex.solfeador.quiz_name";
    public final static String LEVEL     = "com.seldabex.solfeador.level";

    private static final String STATE_QUESTIONS   = "quiz";
    private static final String STATE_NUM_RIGHT   = "num_right";
    private static final String STATE_NUM_WRONG   = "num_wrong";
    private static final String STATE_ELAPSED_TIME= "elapsed_time";

    /* The number of natural notes in a scale (semitones are not counted). */
    private static final int NOTES_IN_SCALE = 7;

    /* How often the elapsed time display is refreshed. */
    private static final int UPDATE_PERIOD_IN_MILLIS = 1000;

    /**
     * Sets both the length of the question queue and the maximum of the progress bar.
     */
    private static final int NUMBER_OF_QUESTIONS = 20;

    private TextView timeElapsed;
    private long startTimeInMillis;
    /**
     * A value of -1 means no pause is pending compensation; onPause sets it and onResume clears
     * it.
     */
    private long stoppedTimeInMillis = -1;

    private final Handler timerHandler = new Handler();
    private final Runnable updateTimeTask = new TimeUpdater();

    private String quizName;
    private Clef clef;

    private int difficultyLevel;

    private boolean soundOnQuestion;
    private boolean soundOnAnswer;
    private boolean sound;
    private boolean vibrateOnFailure;

    private int currentQuestion;
    private int numRight = 0;
    private int numWrong = 0;

    /**
     * Queue of note positions still to be asked, counted from the bottom of the staff; the current
     * question has already been removed from it.
     */
    private LinkedList<Integer> questionsFromBottom;
    private ProgressBar progress;
    private SheetMusicView sheetMusicView;
    private MidiDriver midiDriver;
    /**
     * Lets startMidiDriver run only once until stopMidiDriver resets it, so repeated onResume
     * calls do not start the driver twice.
     */
    private boolean midiDriverStarted = false;

    /*
     * Refreshes the elapsed time display and reschedules itself once per
     * update period.
     */
    private final class TimeUpdater implements Runnable {
        @Override
        public void run() {
            // Dropping any pending copy first keeps exactly one refresh queued, even if startTimer
            // also posted one.
            timerHandler.removeCallbacks(updateTimeTask);

            updateTimeElapsed();

            long delayMillis = SystemClock.uptimeMillis() + QuizActivity.UPDATE_PERIOD_IN_MILLIS;
            timerHandler.postAtTime(this, delayMillis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        initializeButtonNames();
        initializeQuizNameFromExtras();
        initializeLevelFromExtras();
        initializeClefFromQuizName();
        initializePrefs();

        progress = findViewById(R.id.progress_bar);
        progress.setMax(NUMBER_OF_QUESTIONS);
        progress.setProgress(0);

        timeElapsed = findViewById(R.id.time_elapsed);
        timeElapsed.setText("0s");

        sheetMusicView = findViewById(R.id.sheet_music_view);

        // On recreation, onRestoreInstanceState rebuilds the queue and the counters, so new random
        // questions must not be drawn here.
        if (savedInstanceState != null) {
            return;
        }
        initializeQuestions();
        startGame();
    }

    private void initializePrefs() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        vibrateOnFailure = sharedPref.getBoolean("pref_vibration", true);
        soundOnQuestion = sharedPref.getBoolean("pref_sound_question", false);
        soundOnAnswer = sharedPref.getBoolean("pref_sound_answer", false);
        // Either option turns sound on, and this combined flag gates every MIDI call below.
        sound = soundOnQuestion | soundOnAnswer;
    }

    private void initializeButtonNames() {
        int buttonIds[] = {R.id.key_a,
                           R.id.key_b,
                           R.id.key_c,
                           R.id.key_d,
                           R.id.key_e,
                           R.id.key_f,
                           R.id.key_g,
                           };
        String english[]  = {"A", "B", "C", "D", "E", "F", "G"};
        String latin[] =   {"La", "Si", "Do", "Re", "Mi", "Fa", "Sol"};
        String german[] =  {"A", "H", "C", "D", "E", "F", "G"};

        // German names are the fallback whenever the stored notation matches neither the English
        // nor the Latin string.
        String[] notes = german;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String notation_type = prefs.getString("pref_notation_type",
                                               getResources().getString(R.string.default_notation));
        if (notation_type.equals(getResources().getString(R.string.English))) {
            notes = english;
        } else if (notation_type.equals(getResources().getString(R.string.Latin))) {
            notes = latin;
        }

        // buttonIds and notes share the A..G order that onKey turns into answers 0..6.
        for (int i = 0; i < notes.length; ++i) {
            Button button = findViewById(buttonIds[i]);
            button.setText(notes[i]);
        }
    }

    private void initializeQuizNameFromExtras() {
        Intent intent = getIntent();
        quizName = intent.getStringExtra(QuizActivity.QUIZ_NAME);
    }

    private void initializeClefFromQuizName() {
        clef = Clef.fromString(quizName);
    }

    private void initializeLevelFromExtras() {
        Intent     intent = getIntent();
        // The level is zero-based internally, so level 0 is shown as 1.
        difficultyLevel = intent.getIntExtra(QuizActivity.LEVEL, 0);
        TextView textView = findViewById(R.id.level);
        textView.setText(getString(R.string.level_indicator) + (difficultyLevel+1));
    }

    private void startGame() {
        // Passing true makes nextNote initialise the view and the MIDI driver, which must happen
        // before the first note can sound.
        nextNote(true);

        startTimeInMillis = System.currentTimeMillis();
        startTimer();
    }

    private void startTimer() {
        timerHandler.removeCallbacks(updateTimeTask);

        long delayMillis = SystemClock.uptimeMillis() + UPDATE_PERIOD_IN_MILLIS;
        // postAtTime uses the uptime clock, while the elapsed time shown is measured on the wall
        // clock.
        timerHandler.postAtTime(updateTimeTask, delayMillis);
    }

    private void updateTimeElapsed() {
        // For example, 125000 ms gives 2 minutes and 5 seconds, shown as "2:05s", while 45000 ms
        // is shown as "45s".
        long elapsedMillis = System.currentTimeMillis() - startTimeInMillis;
        int  minutesElapsed   = (int)(elapsedMillis / 60000);
        int  secondsElapsed   = (int)((elapsedMillis % 60000) / 1000);
        if (minutesElapsed > 0) {
            timeElapsed.setText(String.format("%d:%02ds", minutesElapsed, secondsElapsed));
        } else {
            timeElapsed.setText(String.format("%ds", secondsElapsed));
        }
    }

    /****************************
     *     Quiz procedures.     *
     ****************************/
    private void initializeQuestions() {
        questionsFromBottom = new LinkedList<Integer>();

        LevelManager levelManager =
            new LevelManager(this, QuizType.fromString(quizName));
        // Each level row holds inclusive lower and upper note positions.
        int mainQuestionLowerBound = levelManager.levels()[difficultyLevel][0];
        int mainQuestionUpperBound = levelManager.levels()[difficultyLevel][1];
        // With bounds 3 and 9 there are 7 possible notes, and nextInt(7) + 3 yields 3 through 9;
        // repeated notes are allowed.
        final int numPossibleNotes = (mainQuestionUpperBound - mainQuestionLowerBound)+1;

        Random rand = new Random();
        while (questionsFromBottom.size() < NUMBER_OF_QUESTIONS) {
            int QNum = rand.nextInt(numPossibleNotes) + mainQuestionLowerBound;

            questionsFromBottom.add(QNum);
        }
    }

    /**
     * Takes the next question from the queue, updates the progress bar and the view, and returns
     * false when nothing is left, which the caller treats as the end of the quiz.
     */
    private boolean nextNote(boolean first) {
        if (questionsFromBottom.size() <= 0) {
            return false;
        }

        currentQuestion = questionsFromBottom.removeFirst();

        int questionsCompleted = NUMBER_OF_QUESTIONS - questionsFromBottom.size();
        // The bar shows questions finished before the current one: for the first question 19 of 20
        // remain, so completed is 1 and progress is 0.
        progress.setProgress(questionsCompleted-1);

        if (first) {
            // The view also gets the upcoming note, or -1 when the current question is the last.
            int nextNote = questionsFromBottom.isEmpty() ? -1 : questionsFromBottom.getFirst();
            sheetMusicView.init(currentQuestion, nextNote, clef);
            startMidiDriver();
            selectInstrument();
        } else if (questionsFromBottom.size() > 0) {
            int nextNote = questionsFromBottom.getFirst();
            sheetMusicView.changeNote(nextNote);
        } else {
            sheetMusicView.changeNote(-1);
        }

        if (soundOnQuestion) {
            playNote(clef.MidiNote(currentQuestion));
        }

        return true;
    }

    /****************************
     *       Button actions     *
     ****************************/

    public void onKey(View v) {
        if (v.getId() == R.id.key_a) {         // La
            userAnswered(0);
        } else if (v.getId() == R.id.key_b) {  // Si
            userAnswered(1);
        } else if (v.getId() == R.id.key_c) {  // Do
            userAnswered(2);
        } else if (v.getId() == R.id.key_d) {  // Re
            userAnswered(3);
        } else if (v.getId() == R.id.key_e) {  // Mi
            userAnswered(4);
        } else if (v.getId() == R.id.key_f) {  // Fa
            userAnswered(5);
        } else if (v.getId() == R.id.key_g) {  // Sol
            userAnswered(6);
        }
    }

    private void userAnswered(int my_answer) {
        // The staff position plus the clef's offset of its bottom line, taken modulo 7, gives the
        // correct letter index (A=0 … G=6).
        int correct_answer = (currentQuestion + clef.firstScaleNoteFromBottom()) % NOTES_IN_SCALE;

        // XXX Yes, this is brittle to the value of NOTES_IN_SCALE
        final int[] mappings = {NOTES_IN_SCALE, NOTES_IN_SCALE, 0, 0, 0, 0, 0};

        // MidiOffset moves the current position to the pressed letter within the C-to-B octave
        // holding the question note. A and B count as lying above C, hence the +7 for them. For
        // example, with correct C (2) and answer A (0) the offset is 7+0-2 = 5, the A above; with
        // correct A (0) and answer C (2) it is 2-7 = -5, the C below.
        int MidiOffset = mappings[my_answer] + my_answer - correct_answer;
        if (correct_answer <= 1) {
            MidiOffset -= NOTES_IN_SCALE;
        }
        if (soundOnAnswer) {
            playNote(clef.MidiNote(currentQuestion + MidiOffset));
        }
        // A wrong answer only counts and signals; the same question stays up until it is answered
        // correctly.
        if (my_answer != correct_answer) {
            ++numWrong;
            if (vibrateOnFailure) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(250);
            }
            flashScreen();
        } else {
            ++numRight;
            if (soundOnAnswer && soundOnQuestion) {
                // Otherwise we cut off the user's sound playback.
                wait(120);
            }

            // nextNote returning false means the answered question was the last, so the quiz ends
            // here.
            if (!nextNote(false)) {
                long endTimeInMillis  = System.currentTimeMillis();
                long totalTimeInMillis= endTimeInMillis - startTimeInMillis;

                Intent intent = new Intent(this, EndGameActivity.class);
                intent.putExtra("com.seldabex.solfeador.num_right", numRight);
                intent.putExtra("com.seldabex.solfeador.num_wrong", numWrong);
                intent.putExtra("com.seldabex.solfeador.total_time", totalTimeInMillis);
                intent.putExtra(LEVEL, difficultyLevel);
                intent.putExtra(QUIZ_NAME, quizName);
                startActivity(intent);
                finish();   // don't let back button take us back to quiz
            }
        }
    }

    /**
     * Blocks the calling thread for the given milliseconds; an interruption only ends the pause
     * early.
     */
    private void wait(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void flashScreen() {
        final TextView v = findViewById(R.id.flash_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Fades the overlay in over 100 ms and then back out over another 100 ms; on older API
            // levels no flash is shown.
            v.animate().setDuration(100).alpha(1.0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().setDuration(100).alpha(0.0f);
                    }
            });
        }
    }

    /****************************
     * Activity life-cycle code *
     ****************************/
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Suspend the timer
        timerHandler.removeCallbacks(updateTimeTask);

        // Elapsed time is saved as a duration rather than a start instant, so time spent while the
        // activity is destroyed is not counted after restore.
        long elapsedTime = System.currentTimeMillis() - startTimeInMillis;
        savedInstanceState.putLong(STATE_ELAPSED_TIME, elapsedTime);

        savedInstanceState.putInt(STATE_NUM_RIGHT, numRight);
        savedInstanceState.putInt(STATE_NUM_WRONG, numWrong);

        // The current question goes first, followed by the remaining ones.
        final int len = questionsFromBottom.size() + 1;
        int[] quiz = new int[len];
        quiz[0] = currentQuestion;
        for (int i = 0; i < questionsFromBottom.size(); ++i) {
            quiz[i+1] = questionsFromBottom.get(i);
        }
        savedInstanceState.putIntArray(STATE_QUESTIONS, quiz);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Backdating the start by the saved duration makes the clock resume from where it stopped.
        startTimeInMillis = System.currentTimeMillis() - savedInstanceState.getLong(STATE_ELAPSED_TIME);

        numRight = savedInstanceState.getInt(STATE_NUM_RIGHT);
        numWrong = savedInstanceState.getInt(STATE_NUM_WRONG);

        questionsFromBottom = new LinkedList<Integer>();
        final int[] quiz = savedInstanceState.getIntArray(STATE_QUESTIONS);
        for (int i = 0; i < quiz.length; ++i) {
            questionsFromBottom.add(quiz[i]);
        }
        // The saved array begins with the current question, so nextNote(true) removes it again as
        // current and re-initialises the view and the MIDI driver.
        nextNote(true);

        // onResume also calls startTimer later; the removeCallbacks there keeps a single refresh
        // queued.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopMidiDriver();

        // Stop the timer while paused; the paused time is compensated in onResume.
        timerHandler.removeCallbacks(updateTimeTask);

        // The wall clock, which the start time also uses, is recorded so onResume can push the
        // start time forward by the length of the pause, deep sleep included.
        stoppedTimeInMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startMidiDriver();

        // Skipped on the first resume after onCreate, when no pause has been recorded.
        if (stoppedTimeInMillis != -1) {
            final long duration = System.currentTimeMillis() - stoppedTimeInMillis;
            // For example, a start time of 10000 and a pause of 4000 ms move the start to 14000,
            // so the shown time skips the pause.
            startTimeInMillis += duration;
            stoppedTimeInMillis = -1;
        }

        startTimer();
        updateTimeElapsed();
    }

    /****************************
     *           Music          *
     ****************************/
    private void startMidiDriver() {
        if (!sound) {
            return;
        }
        if (midiDriver == null) {
            midiDriver = new MidiDriver();
        }
        if (!midiDriverStarted) {
            midiDriver.start();
            midiDriverStarted = true;
        }
    }

    private void stopMidiDriver() {
        if (!sound) {
            return;
        }
        if (midiDriver != null) {
            midiDriver.stop();
        }
        // Clearing the flag lets the next onResume start the driver again.
        midiDriverStarted = false;
    }

    private void playNote(int midiNote) {
        if (!sound) {
            return;
        }
        byte[] event = new byte[3];
        event[0] = (byte)(0x90 | 0x00);     // Note ON, channel 0
        event[1] = (byte)midiNote;
        // The third byte of a Note On message is the velocity.
        event[2] = 0x64;
        midiDriver.queueEvent(event);
        stopNoteDelayed(midiNote);
    }

    /**
     * Schedules a matching Note Off 200 ms later, so each played note lasts about that long; the
     * no-argument Handler posts to the calling thread's looper.
     */
    private void stopNoteDelayed(int midiNote) {
        final class StopNoteTask implements Runnable {
            int mMidiNote;
            StopNoteTask(int midiNote) {
                mMidiNote = midiNote;
            }
            @Override
            public void run() {
                byte[] event = new byte[3];
                event[0] = (byte)(0x80 | 0x00);     // Note off, channel 0
                event[1] = (byte)mMidiNote;
                event[2] = 0x00;
                midiDriver.queueEvent(event);
            }
        }
        Handler handler = new Handler();
        handler.postDelayed(new StopNoteTask(midiNote), 200 /* delayTime */);
    }

    private void selectInstrument() {
        if (!sound) {
            return;
        }
        byte[] event = new byte[2];
        // The program number is the instrument's position in the instruments array.
        byte program = (byte)readInstrumentFromPrefs();
        event[0] = (byte)(0xc0 | 0x00);     // Program change, channel 0
        event[1] = program;
        midiDriver.queueEvent(event);

    }

    /**
     * Looks up the stored instrument name in the instruments array and returns its index.
     */
    private int readInstrumentFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String instrument = prefs.getString("pref_instrument", "Acoustic Grand Piano");

        final CharSequence[] allInstruments = getResources().getTextArray(R.array.instruments_array);
        final int midiDefinition = Arrays.asList(allInstruments).indexOf(instrument);

        // Unknown instrument: fall back to the first program.
        if (midiDefinition == -1) {
            return 0;
        }
        return midiDefinition;
    }
}
