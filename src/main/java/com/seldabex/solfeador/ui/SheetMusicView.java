/*
 * Draws a five-line staff with an optional clef, and slides a window of up to three hollow note
 * heads from right to left. Callers seed the view with init(note, nextNote, clef), which jumps the
 * frame counter to its end so nothing animates. Each later changeNote shifts the previous, current
 * and next slots and resets the counter to zero. onDraw recomputes all sizes from the current
 * width and height, draws clef, notes, staff lines and end bars, and keeps requesting redraws
 * until the counter reaches its final value. Notes are stored in top-down half line heights after
 * convertFromBottomToTop flips the caller's bottom-up numbering.
 */
package com.seldabex.solfeador.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.seldabex.solfeador.Clef;

/**
 * Renders a series of notes on a staff
 */
public class SheetMusicView extends View {

    /**
     * The height is split into NUM_LINES + 1 line heights, and only lines FIRST_FULL_LINE through
     * 9 are drawn as the staff. The rows above and below hold ledger lines, and the clef is drawn
     * over this grid.
     */
    private static final int NUM_LINES = 13;
    private static final int FIRST_FULL_LINE = 5;
    /**
     * Caller notes are flipped against this value. For example, 15 maps to 10, which is y = 5 line
     * heights (the top staff line), and 7 maps to 18, which is y = 9 (the bottom line).
     */
    private static final int NUM_CLEF_NOTES = 25;

    private static final int LINE_STROKE_WIDTH_PX = 4;
    private static final int NOTE_STROKE_WIDTH_PX = 6;

    private static final int COLOR_GREY = Color.parseColor("#ff999999");

    private int mLineHeight;
    private int mAdditionalLineWidth;
    private int mNotePadding;
    private int mNoteWidth;
    private int mNoteHeight;
    private int mContentWidth;
    private int mContentHeight;

    /**
     * The three note slots are kept in top-down half-line units, and -1 marks an empty slot, which
     * drawNote skips.
     */
    private int mPreviousNote = -1;
    private int mNote = -1;
    private int mNextNote = -1;
    private Paint mPaint;

    private boolean mShowClef;

    private Clef mClef;

    /**
     * Each onDraw below mFinalFrame advances this counter by one, so a transition takes ten
     * redraws, each preceded by an 8 ms pause.
     */
    private int mFrame = 0;
    private final int mFinalFrame = 10;
    private static final int MILLIS_BETWEEN_FRAMES = 8;

    private Context mContext;

    public SheetMusicView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SheetMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SheetMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * The default fill style is what makes note heads and clef paths solid shapes. The clef
     * preference is read only here, so a change applies only to a newly built view.
     */
    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mNotePadding = 10;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mShowClef = sharedPrefs.getBoolean("pref_show_clef", true);
    }

    /**
     * For example, an 800 x 700 view gives mLineHeight 50, mAdditionalLineWidth 100, mNoteWidth 40
     * and mNoteHeight 15 (25 minus the 10 px padding).
     */
    private void recalculateSizes() {
        mContentWidth = getWidth();
        mContentHeight = getHeight();
        mLineHeight = mContentHeight / (NUM_LINES + 1);
        mAdditionalLineWidth = mContentWidth / 8;
        mNoteWidth = (mAdditionalLineWidth / 2) - mNotePadding;
        mNoteHeight = (mLineHeight / 2) - mNotePadding;

        // On short views the padding can eat the whole half height: mLineHeight 20 gives 10 - 10 =
        // 0. The padding is then cut to 2 px, giving 8.
        if (mNoteHeight <= 0)
            mNoteHeight = (mLineHeight / 2) - 2;
    }

    /**
     * Sizes are recomputed on every draw, so the layout follows the current dimensions without a
     * separate size callback.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        recalculateSizes();

        // Staff lines come after the notes, so they are painted over the note heads and their
        // white centers.
        drawClef(canvas);
        drawNotes(canvas, mContentWidth / 2);
        // drawNote leaves its own color, alpha and stroke width on the shared paint, so these must
        // be reset before the lines are drawn.
        mPaint.setStrokeWidth(LINE_STROKE_WIDTH_PX);
        mPaint.setColor(Color.BLACK);
        drawHorizontalLines(canvas);
        drawVerticalLines(canvas);

        // Below mFinalFrame, each pass bumps the counter, waits MILLIS_BETWEEN_FRAMES and
        // invalidates to schedule the next frame. Reaching mFinalFrame ends the loop.
        if (mFrame != mFinalFrame) {
            ++mFrame;
            try {
                Thread.sleep(MILLIS_BETWEEN_FRAMES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            invalidate();
        }
    }

    /**
     * The three slots slide left by one spacing (four note widths) over the animation. At frame f,
     * the left slot sits at pivotX - xOffset*f/10.
     */
    private void drawNotes(Canvas canvas, int pivotX) {
        int xOffset = 4 * mNoteWidth;

        int startX = pivotX;
        startX -= (xOffset * mFrame) / mFinalFrame;

        int prevColor;
        int prevAlpha;
        int currAlpha;
        int nextAlpha;

        // At frame 5, frameFrac is 0.5, which gives alpha 178 for the fading previous note, 177
        // for the current one and 50 for the incoming next one. At frame 0 the values are 255, 100
        // and 0.
        double frameFrac = ((double) mFrame) / ((double) mFinalFrame);
        prevColor = COLOR_GREY;
        prevAlpha = 255 - (int) (155 * frameFrac);
        currAlpha = 100 + (int) (155 * frameFrac);
        nextAlpha = (int) (100 * frameFrac);

        // The settled state draws the current note black and opaque at the pivot. It previews the
        // next note one spacing to the right, in grey at alpha 100.
        if (mFrame == mFinalFrame) {
            drawNote(mNote, pivotX, Color.BLACK, currAlpha, canvas);
            drawNote(mNextNote, pivotX + xOffset, prevColor, prevAlpha, canvas);
        } else {
            drawNote(mPreviousNote, startX, prevColor, prevAlpha, canvas);
            drawNote(mNote, startX + xOffset, Color.BLACK, currAlpha, canvas);
            drawNote(mNextNote, startX + 2 * xOffset, Color.BLACK, nextAlpha, canvas);
        }
    }

    private void drawVerticalLines(Canvas canvas) {
        int lineMargin = mNoteWidth / 2;
        canvas.drawRect(0, FIRST_FULL_LINE * mLineHeight,
                lineMargin, 9 * mLineHeight, mPaint);
        canvas.drawRect(mContentWidth - lineMargin, FIRST_FULL_LINE * mLineHeight,
                mContentWidth, 9 * mLineHeight, mPaint);
    }

    /**
     * Draws the five staff lines at y = 5 through 9 line heights, across the full width.
     */
    private void drawHorizontalLines(Canvas canvas) {
        int startX = 0;
        int endX = mContentWidth;
        int startY = 0;
        int lineHeight = mLineHeight;
        for (int i=FIRST_FULL_LINE; i<10; i++)
            canvas.drawLine(startX, startY + i*lineHeight, endX, startY + i*lineHeight, mPaint);
    }

    /**
     * While the preference is on, init must have set mClef before any draw, because the switch
     * reads it directly.
     */
    private void drawClef(Canvas canvas) {
        if (!mShowClef)
            return;

        switch (mClef) {
            case TREBLE:
                drawClefTreble(canvas);
                break;
            case BASS:
                drawClefBass(canvas);
                break;
            case ALTO:
                drawClefAlto(canvas);
                break;
            default:
                break;
        }
    }

     /**
      * Clef paths use a fixed coordinate space that is scaled by height / 1696. yOffset is divided
      * by that scale so the shape lands 3.5 line heights down on screen. A filled black body is
      * drawn first, then white regions are painted on top, then a black shadow curve.
      */
     private void drawClefTreble(Canvas canvas) {
        float clefScale =  (float) mContentHeight / 1696.0f;
         canvas.scale(clefScale, clefScale);
         float xOffset = mAdditionalLineWidth + 2*mNotePadding;
         float yOffset = 3.5f*mLineHeight / clefScale;

        // Black part
        Path path = new Path();
        path.moveTo(159, 3);
        path.quadTo(129, 50, 117, 93);
        path.quadTo(107, 126, 102, 167);
        path.quadTo(101, 192, 102, 210);
        path.quadTo(107, 255, 116, 297);
        path.quadTo(63, 351, 44, 375);
        path.quadTo(24, 401, 15, 429);
        path.quadTo(2, 464, 3, 503);
        path.quadTo(5, 540, 20, 575);
        path.quadTo(29, 596, 48, 615);
        path.quadTo(62, 630, 87, 645);
        path.quadTo(113, 660, 150, 666);
        path.quadTo(177, 668, 194, 665);
        path.quadTo(204, 720, 213, 776);
        path.quadTo(216, 795, 216, 813);
        path.quadTo(203, 849, 158, 857);
        path.quadTo(132, 857, 120, 842);
        path.quadTo(152, 845, 166, 813);
        path.quadTo(165, 821, 168, 802);
        path.quadTo(166, 775, 151, 765);
        path.quadTo(132, 750, 107, 758);
        path.quadTo(86, 768, 78, 789);
        path.quadTo(71, 818, 90, 840);
        path.quadTo(105, 857, 129, 865);
        path.quadTo(149, 872, 177, 865);
        path.quadTo(194, 860, 209, 846);
        path.quadTo(231, 828, 230, 803);
        path.quadTo(221, 735, 207, 662);
        path.quadTo(248, 650, 267, 626);
        path.quadTo(293, 599, 296, 566);
        path.quadTo(300, 527, 285, 494);
        path.quadTo(270, 462, 234, 444);
        path.quadTo(215, 435, 189, 435);
        path.quadTo(177, 435, 164, 438);
        path.quadTo(155, 396, 146, 354);
        path.quadTo(183, 315, 203, 275);
        path.quadTo(219, 243, 222, 210);
        path.quadTo(227, 167, 221, 137);
        path.quadTo(213, 93, 192, 51);
        path.quadTo(180, 29, 159, 3);
        path.offset(xOffset, yOffset);
        canvas.drawPath(path, mPaint);

        // White part
        mPaint.setColor(Color.WHITE);

        // Spindle
        path = new Path();
        // Each white path gets the same offset as the body, so all the pieces stay aligned.
        path.moveTo(191, 93);
        path.quadTo(179, 83, 171, 93);
        path.quadTo(126, 162, 131, 281);
        path.quadTo(188, 239, 203, 188);
        path.quadTo(209, 162, 204, 135);
        path.quadTo(200, 111, 191, 93);
        path.offset(xOffset, yOffset);
        canvas.drawPath(path, mPaint);

        // Bottom swirl
        path = new Path();
        path.moveTo(171, 473);
        path.quadTo(188, 555, 206, 648);
        path.quadTo(237, 639, 255, 620);
        path.quadTo(283, 588, 283, 558);
        path.quadTo(285, 525, 269, 501);
        path.quadTo(252, 476, 216, 470);
        path.quadTo(194, 465, 171, 473);
        path.offset(xOffset, yOffset);
        canvas.drawPath(path, mPaint);

        path = new Path();
        path.moveTo(147, 446);
        path.quadTo(141, 411, 132, 369);
        path.quadTo(90, 401, 68, 435);
        path.quadTo(45, 467, 39, 503);
        path.quadTo(30, 540, 45, 576);
        path.quadTo(60, 612, 92, 633);
        path.quadTo(123, 651, 161, 654);
        path.quadTo(174, 654, 188, 653);
        path.offset(xOffset, yOffset);
        canvas.drawPath(path, mPaint);

        // Shadow edge
        mPaint.setColor(Color.BLACK);

        path = new Path();
        path.moveTo(147, 444);
        path.quadTo(120, 456, 101, 480);
        path.quadTo(83, 504, 84, 536);
        path.quadTo(86, 567, 107, 588);
        path.quadTo(114, 597, 126, 605);
        path.quadTo(116, 593, 107, 581);
        path.quadTo(95, 560, 99, 537);
        path.quadTo(105, 509, 132, 491);
        path.quadTo(143, 482, 164, 476);
        path.offset(xOffset, yOffset);
        canvas.drawPath(path, mPaint);

        // Scaling by the reciprocal undoes the earlier scale, so notes and lines are drawn in
        // pixel coordinates again.
        clefScale = 1.0f / clefScale;
        canvas.scale(clefScale, clefScale);
    }

    /**
     * Uses the same scheme as the treble clef with a scale 1.2 times larger, placing the body 1.2
     * note widths across and 5.2 line heights down. The two dots use fixed scaled coordinates
     * without the offsets.
     */
    private void drawClefBass(Canvas canvas) {
        float clefScale =  (float) mContentHeight / 1696.0f * 1.2f;
        canvas.scale(clefScale, clefScale);
        float xOffset = 1.2f*mNoteWidth / clefScale;
        float yOffset = 5.2f*mLineHeight / clefScale;

        Path path = new Path();
        // Left part
        path.moveTo(18, 354);
        path.quadTo(18, 351, 18, 347);
        path.quadTo(80, 326, 98, 311);
        path.quadTo(161, 268, 173, 239);
        path.quadTo(183, 219, 187, 199);
        path.quadTo(194, 142, 194, 117);
        path.quadTo(194, 100, 191, 83);
        path.quadTo(189, 68, 181, 53);
        path.quadTo(175, 38, 161, 29);
        path.quadTo(148, 19, 131, 17);
        path.quadTo(120, 16, 109, 18);
        path.quadTo(98, 19, 88, 24);
        path.quadTo(67, 32, 52, 50);
        path.quadTo(38, 68, 40, 97);
        path.quadTo(52, 86, 69, 88);
        path.quadTo(86, 89, 96, 102);
        path.quadTo(101, 108, 105, 122);
        path.quadTo(106, 132, 102, 141);
        path.quadTo(93, 157, 77, 160);
        path.quadTo(49, 166, 28, 148);
        path.quadTo(9, 128, 14, 100);
        path.quadTo(20, 73, 38, 52);
        path.quadTo(56, 31, 82, 23);
        path.quadTo(108, 14, 136, 16);
        path.quadTo(164, 16, 188, 26);
        path.quadTo(239, 48, 257, 99);
        path.quadTo(267, 137, 256, 174);
        path.quadTo(238, 226, 197, 260);
        path.quadTo(152, 299, 107, 321);
        path.quadTo(66, 342, 18, 354);
        path.offset(xOffset, yOffset);
        canvas.drawPath(path, mPaint);

        // Right part
        canvas.drawCircle(400, 555, 17, mPaint);
        canvas.drawCircle(400, 655, 17, mPaint);

        clefScale = 1.0f / clefScale;
        canvas.scale(clefScale, clefScale);
    }

     /**
      * Builds the clef from an upper curl, two vertical bars and a lower curl that roughly mirrors
      * the upper one about y = 235 in path units. For example, upper point (137, 200) pairs with
      * lower point (137, 269).
      */
     private void drawClefAlto(Canvas canvas) {
        float clefScale =  (float) mContentHeight / 1696.0f * 1.1f;
        canvas.scale(clefScale, clefScale);
        float xOffset = 1.2f*mNoteWidth / clefScale;
        float yOffset = 4.85f*mLineHeight / clefScale;

         Path path = new Path();
         path.moveTo(100, 235);
         path.quadTo(125, 225, 137, 200);
         path.quadTo(153, 166, 154, 126);
         path.quadTo(156, 126, 157, 126);
         path.quadTo(155, 159, 174, 188);
         path.quadTo(187, 205, 209, 201);
         path.quadTo(236, 194, 246, 168);
         path.quadTo(259, 108, 238, 55);
         path.quadTo(228, 27, 201, 22);
         path.quadTo(179, 21, 161, 37);
         path.quadTo(178, 38, 188, 51);
         path.quadTo(197, 64, 190, 80);
         path.quadTo(180, 93, 164, 93);
         path.quadTo(147, 91, 141, 75);
         path.quadTo(134, 60, 141, 45);
         path.quadTo(157, 23, 184, 13);
         path.quadTo(217, 6, 248, 23);
         path.quadTo(276, 41, 291, 71);
         path.quadTo(301, 91, 301, 113);
         path.quadTo(301, 135, 293, 156);
         path.quadTo(276, 190, 242, 210);
         path.quadTo(228, 218, 210, 220);
         path.quadTo(194, 223, 178, 217);
         path.quadTo(167, 214, 161, 204);
         path.quadTo(161, 220, 142, 235);
         path.quadTo(116, 235, 100, 235);
         path.offset(xOffset, yOffset);
         canvas.drawPath(path, mPaint);

         // The bars use a separate default Paint (black fill) and are placed with the offsets in
         // the scaled space, 444 units tall.
         Paint paint = new Paint();
         canvas.drawRect(xOffset + 4, yOffset + 12, xOffset + 59, yOffset + 456, paint);
         canvas.drawRect(xOffset + 83, yOffset + 12, xOffset + 100, yOffset + 456, paint);

         // The upper curl is drawn again after the bars so that it stays on top of them.
         canvas.drawPath(path, mPaint);

         path = new Path();
         path.moveTo(100, 235);
         path.quadTo(125, 245, 137, 269);
         path.quadTo(153, 303, 154, 343);
         path.quadTo(156, 343, 157, 343);
         path.quadTo(155, 310, 174, 281);
         path.quadTo(187, 265, 209, 268);
         path.quadTo(236, 276, 246, 301);
         path.quadTo(259, 361, 238, 414);
         path.quadTo(228, 443, 201, 447);
         path.quadTo(179, 448, 161, 433);
         path.quadTo(178, 432, 188, 418);
         path.quadTo(197, 405, 190, 390);
         path.quadTo(180, 376, 164, 376);
         path.quadTo(147, 379, 141, 394);
         path.quadTo(134, 410, 141, 424);
         path.quadTo(157, 446, 184, 456);
         path.quadTo(217, 464, 248, 446);
         path.quadTo(276, 428, 291, 399);
         path.quadTo(301, 379, 301, 356);
         path.quadTo(301, 334, 293, 313);
         path.quadTo(276, 279, 242, 259);
         path.quadTo(228, 251, 210, 249);
         path.quadTo(194, 247, 178, 252);
         path.quadTo(167, 256, 161, 266);
         path.quadTo(161, 249, 142, 235);
         path.quadTo(116, 235, 100, 235);
         path.offset(xOffset, yOffset);
         canvas.drawPath(path, mPaint);

         clefScale = 1.0f / clefScale;
         canvas.scale(clefScale, clefScale);
     }

    /**
     * Draws a hollow head as a filled oval in the given color with a smaller white oval inside,
     * then adds any ledger lines needed. A note of -1 draws nothing.
     */
    private void drawNote(int note, int pivotX, int color, int alpha, Canvas canvas) {
        if (note == -1)
            return;

        mPaint.setStrokeWidth(NOTE_STROKE_WIDTH_PX);
        mPaint.setColor(color);
        // setColor also resets alpha from the color value, so setAlpha must come after it.
        mPaint.setAlpha(alpha);
        // Even note values sit on a line and odd ones in a space. For example, 18 gives y = 9 line
        // heights.
        int y = (mLineHeight * note) / 2;
        int x = pivotX;

        RectF oval = new RectF(x - mNoteWidth, y - mNoteHeight,
                x + mNoteWidth, y + mNoteHeight);
        canvas.drawOval(oval, mPaint);

        // Inner half height is mNoteHeight - 3, but never less than 3
        oval = new RectF(x - mNoteWidth/2, mNoteHeight - 3 >= 3 ? y - mNoteHeight + 3 : y - 3,
                x + mNoteWidth/2, mNoteHeight - 3 >= 3 ? y + mNoteHeight - 3 : y + 3);
        mPaint.setColor(Color.WHITE);
        canvas.drawOval(oval, mPaint);

        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
        mPaint.setStrokeWidth(LINE_STROKE_WIDTH_PX);
        // Ledger lines are one mAdditionalLineWidth wide, centered on the note.
        int startX = x - mAdditionalLineWidth / 2;
        int endX = x + mAdditionalLineWidth / 2;

        // Integer division gives the line at or above the note.
        int note_index = note / 2;

        if (note_index < FIRST_FULL_LINE) {
            for (int i = note_index; i < FIRST_FULL_LINE; ++i) {
                int lineY = mLineHeight * i;

                if (lineY >= y)
                    canvas.drawLine(startX, lineY, endX, lineY, mPaint);
            }
        } else if (note_index >= 10) {
            for (int i = 10; i <= note_index; ++i) {
                int lineY = mLineHeight * i;

                if (lineY <= y)
                    canvas.drawLine(startX, lineY, endX, lineY, mPaint);
            }
        }
    }

    /**
     * @param note The new note to be displayed. The old note is moved to
     *             the left and the new note is drawn on the right.
     */
    void changeNote(int note) {
        // Shifts the slots left. The argument becomes the next note, so the note that ends up
        // current is the one passed on the previous call.
        mPreviousNote = mNote;
        mNote = mNextNote;
        mNextNote = convertFromBottomToTop(note);
        // Restarting at frame 0 begins a new slide from the old layout.
        mFrame = 0;
        invalidate();
    }

    /**
     * Sets both visible notes and the clef, then jumps to the final frame so the first draw shows
     * the settled layout without animating.
     */
    void init(int note, int nextNote, Clef clef) {
        mNote = convertFromBottomToTop(note);
        mNextNote = convertFromBottomToTop(nextNote);
        mClef = clef;
        mFrame = mFinalFrame;
        invalidate();
    }

    /**
     * Flips caller numbering, where a larger value is higher, into top-down half-line units while
     * keeping -1 as the empty marker. For example, 0 becomes 25 and 25 becomes 0.
     */
    private int convertFromBottomToTop(int note) {
        if (note == -1)
            return -1;
        return NUM_CLEF_NOTES - note;
    }
}
