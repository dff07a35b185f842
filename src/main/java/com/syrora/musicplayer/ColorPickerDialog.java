/*
 * Builds its whole layout in code: a preview strip, one labelled bar per ARGB channel and an OK
 * button. Each bar move packs the four bars into a colour and repaints the preview. The same
 * packed colour goes to the listener when OK is pressed, and then the dialog closes; leaving the
 * dialog any other way reports nothing.
 */
package com.syrora.musicplayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sets an ARGB colour, alpha too, with one bar per channel over a preview. OK reports the colour
 * and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Indexes 0 to 3 hold alpha, red, green and blue, the order in which getColor reads them.
     */
    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;

    public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor) {
        super(context);
        setTitle("color");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        preview = new View(context);
        preview.setBackgroundColor(initialColor);
        // The preview is 80 pixels high and spans the dialog's width.
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));

        String[] names = {"A", "R", "G", "B"};
        int[] values = {Color.alpha(initialColor), Color.red(initialColor),
                Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView name = new TextView(context);
            name.setText(names[i]);
            row.addView(name);
            bars[i] = new SeekBar(context);
            // A maximum of 255 lets each bar's progress stand for a channel value as it is; for
            // example, an initial colour of 0x80FF0000 starts the bars at 128, 255, 0 and 0.
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    preview.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Zero width with weight 1 lets the bar take whatever width the label leaves in the
            // row.
            row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(row);
        }

        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour is read at click time, so it is whatever the bars show then, not the
                // initial colour.
                listener.colorChanged(getColor());
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(),
                bars[2].getProgress(), bars[3].getProgress());
    }
}
