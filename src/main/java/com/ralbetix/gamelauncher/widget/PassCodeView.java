/*
 * Builds its views in code: a row of four dot images above four rows of three text keys. Each
 * press goes through onKey, which edits the digit buffer, clears the error mark, redraws the dots
 * and passes the whole buffer to the listener. A caller therefore checks the length itself to know
 * when a code is complete.
 */
package com.ralbetix.gamelauncher.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A four-digit pass code pad: a row of dots over the keys 1 to 9, 0 and delete. Every key press
 * reports the digits entered so far.
 */
public class PassCodeView extends LinearLayout {

    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }

    public static final String DELETE = "⌫";
    private static final int LENGTH = 4;
    private final ImageView[] dots = new ImageView[LENGTH];
    private final ArrayList<TextView> keys = new ArrayList<>();
    /**
     * Holds 0 to LENGTH digits; onKey never lets it grow past four.
     */
    private final StringBuilder digits = new StringBuilder();
    /**
     * Resource ids, 0 until their setters run; each setter redraws the dots.
     */
    private int emptyDrawable;
    private int filledDrawable;
    private boolean error;
    private OnTextChangeListener listener;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp in pixels: dots are 24 dp squares with 12 dp margins and 24 dp below.
        int unit = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            dots[i] = new ImageView(context);
            LayoutParams params = new LayoutParams(unit * 2, unit * 2);
            params.setMargins(unit, unit, unit, unit * 2);
            dotRow.addView(dots[i], params);
        }
        addView(dotRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Twelve labels make four rows of three; the empty label at index 9 is a blank cell that
        // keeps 0 in the middle column.
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // A new row starts at indexes 0, 3, 6 and 9.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView key = new TextView(context);
            key.setText(labels[i]);
            key.setContentDescription(labels[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(26);
            key.setPadding(0, unit, 0, unit);
            // The blank cell gets no click listener, so tapping it does nothing.
            if (labels[i].length() > 0) {
                key.setOnClickListener(v -> onKey(((TextView) v).getText().toString()));
            }
            // Zero width with weight 1 splits each row into three equal keys.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            keys.add(key);
        }
        refreshDots();
    }

    /**
     * A digit after a full code starts a new one, so a wrong code can be typed again at once.
     */
    private void onKey(String key) {
        error = false;
        if (DELETE.equals(key)) {
            // Delete on an empty buffer changes nothing but still reports the empty text.
            if (digits.length() > 0) {
                digits.deleteCharAt(digits.length() - 1);
            }
        } else {
            // With 1234 entered, pressing 5 leaves 5.
            if (digits.length() == LENGTH) {
                digits.setLength(0);
            }
            digits.append(key);
        }
        refreshDots();
        if (listener != null) {
            listener.onTextChanged(digits.toString());
        }
    }

    private void refreshDots() {
        for (int i = 0; i < LENGTH; i++) {
            // Dots below the buffer length are filled: with two digits, dots 0 and 1 are filled
            // and dots 2 and 3 are empty.
            dots[i].setImageResource(i < digits.length() ? filledDrawable : emptyDrawable);
            if (error) {
                dots[i].setColorFilter(Color.RED);
            } else {
                dots[i].clearColorFilter();
            }
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public void setKeyTextColor(int color) {
        for (TextView key : keys) {
            key.setTextColor(color);
        }
    }

    public void setEmptyDrawable(int resId) {
        emptyDrawable = resId;
        refreshDots();
    }

    public void setFilledDrawable(int resId) {
        filledDrawable = resId;
        refreshDots();
    }

    /**
     * The dots turn red until the next key press.
     */
    public void setError(boolean error) {
        this.error = error;
        refreshDots();
    }

    /**
     * Clears the buffer and the error without calling the listener.
     */
    public void reset() {
        digits.setLength(0);
        error = false;
        refreshDots();
    }
}
