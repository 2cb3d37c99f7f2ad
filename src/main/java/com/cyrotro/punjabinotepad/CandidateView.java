package com.cyrotro.punjabinotepad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion bar above the keyboard. It shows up to MAX_SHOWN suggestions side by side in cells of
 * equal width (the view width divided by the number shown), and a tap on cell i hands index i to
 * the listener. The bar keeps a fixed height even when it is empty.
 */
public class CandidateView extends View {

    /**
     * Called with the index, in the list given to setSuggestions, of the suggestion tapped.
     */
    public interface OnSelectSuggestedTextListener {
        void OnSelectSuggestedText(int position);
    }

    /** Suggestions beyond this many are neither drawn nor tappable. */
    private static final int MAX_SHOWN = 5;
    private static final float TEXT_SIZE_SP = 18f;
    private static final float HEIGHT_DP = 40f;
    private static final float PADDING_DP = 4f;

    private final List<String> mSuggestions = new ArrayList<String>();
    private OnSelectSuggestedTextListener mListener;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    private int mDownIndex = -1;

    /**
     * Sets up the Gurmukhi font, dark text on a light background, and makes the bar focusable so
     * the activity's focus listener can show the keyboard.
     */
    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        mTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AnmolUni.ttf"));
        mDividerPaint.setColor(Color.LTGRAY);
        mDividerPaint.setStrokeWidth(1f);
        setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Replaces the shown suggestions with a copy of the given list (null clears the bar). The two
     * flags are accepted for the caller's sake and not used.
     */
    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        mSuggestions.clear();
        if (suggestions != null) {
            mSuggestions.addAll(suggestions);
        }
        mDownIndex = -1;
        invalidate();
    }

    /**
     * Empties the bar.
     */
    public void clear() {
        mSuggestions.clear();
        mDownIndex = -1;
        invalidate();
    }

    public void setSelectSuggestedTextListener(OnSelectSuggestedTextListener listener) {
        mListener = listener;
    }

    /**
     * Number of cells drawn: the list size, capped at MAX_SHOWN.
     */
    private int getShownCount() {
        return Math.min(mSuggestions.size(), MAX_SHOWN);
    }

    /**
     * Index of the cell under x, or -1 when x is outside the bar or no cell is shown. Cell i spans
     * from i * getWidth() / n to (i + 1) * getWidth() / n.
     */
    private int indexAt(float x) {
        int n = getShownCount();
        int width = getWidth();
        if (n == 0 || width <= 0 || x < 0 || x >= width) {
            return -1;
        }
        int index = (int) (x * n / width);
        return Math.min(index, n - 1);
    }

    /**
     * Full width offered by the parent, and a fixed height of about 40dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws each shown suggestion centred in its cell, clipped to the cell minus padding, with a
     * thin divider after every cell but the last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = getShownCount();
        int width = getWidth();
        int height = getHeight();
        if (n == 0 || width <= 0) {
            return;
        }
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                getResources().getDisplayMetrics());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = (height - fm.ascent - fm.descent) / 2f;
        for (int i = 0; i < n; i++) {
            float left = (float) i * width / n;
            float right = (float) (i + 1) * width / n;
            canvas.save();
            canvas.clipRect(left + padding, 0, right - padding, height);
            canvas.drawText(mSuggestions.get(i), (left + right) / 2f, baseline, mTextPaint);
            canvas.restore();
            if (i < n - 1) {
                canvas.drawLine(right, padding, right, height - padding, mDividerPaint);
            }
        }
    }

    /**
     * Remembers the cell under ACTION_DOWN and, on ACTION_UP, reports that cell's index to the
     * listener. The DOWN position decides, so a small slide does not change the choice.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownIndex = indexAt(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                int index = mDownIndex;
                mDownIndex = -1;
                if (index >= 0 && index < getShownCount() && mListener != null) {
                    mListener.OnSelectSuggestedText(index);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDownIndex = -1;
                return true;
            default:
                return true;
        }
    }
}
