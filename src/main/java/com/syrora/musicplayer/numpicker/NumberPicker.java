/*
 * Shows a "-" button, a number label and a "+" button in a centred row. Both buttons and setRange
 * go through setCurrent, which clamps the value to the range and rewrites the label, so the label
 * always shows the stored value. The label stays empty until setRange or setCurrent is first
 * called, because the constructor never sets it.
 */
package com.syrora.musicplayer.numpicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number picker for phones below API 11, which lack the platform one: "-" and "+" step the
 * value within its range.
 */
public class NumberPicker extends LinearLayout {

    /**
     * The range starts as 0..0, so any value set before setRange is held at 0.
     */
    private int start = 0;
    private int end = 0;
    private int current = 0;
    private final TextView text;

    public NumberPicker(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the low end, current - 1 is clamped back to start, so the press changes
                // nothing.
                setCurrent(current - 1);
            }
        });
        text = new TextView(context);
        text.setPadding(20, 0, 20, 0);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrent(current + 1);
            }
        });
        addView(minus);
        addView(text);
        addView(plus);
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
        // Re-clamps the kept value, so shrinking the range pulls it inside the new one.
        setCurrent(current);
    }

    /** Values outside the range are held at its ends. */
    public void setCurrent(int current) {
        // The upper end is applied first, then the lower one: with range 1..10, 12 gives min(10,
        // 12) = 10, then max(1, 10) = 10. If start is above end, start always wins.
        this.current = Math.max(start, Math.min(end, current));
        text.setText("" + this.current);
    }

    public int getCurrent() {
        return current;
    }
}
