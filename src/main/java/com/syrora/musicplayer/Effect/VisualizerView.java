/*
 * setssionID attaches a Visualizer to an audio session, releasing any earlier one. Its waveform
 * captures arrive through a listener that stores the latest buffer and asks for a redraw, and
 * onDraw turns that buffer into a line across the view.
 */
package com.syrora.musicplayer.Effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform that a Visualizer on the player's audio session captures.
 */
public class VisualizerView extends View {

    private Visualizer visualizer;
    private byte[] bytes;
    private final Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 162, 232));
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
    }

    public void setssionID(int id) {
        if (visualizer != null) visualizer.release();
        visualizer = new Visualizer(id);
        // Index 1 of the range is the largest capture size allowed, which gives the most samples
        // per frame.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                bytes = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bytes == null || bytes.length < 2) return;
        // Samples are unsigned 8 bit with silence at 128, drawn around the middle line.
        float[] points = new float[(bytes.length - 1) * 4];
        int w = getWidth(), h = getHeight();
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = w * i / (bytes.length - 1f);
            // For example, a stored byte of -128 (unsigned 128) becomes 0 and sits on the middle
            // line, 0 becomes -128 and is drawn at the top, and -1 (unsigned 255) becomes 127,
            // just above the bottom.
            points[i * 4 + 1] = h / 2f + (byte) (bytes[i] + 128) * (h / 2f) / 128;
            points[i * 4 + 2] = w * (i + 1) / (bytes.length - 1f);
            points[i * 4 + 3] = h / 2f + (byte) (bytes[i + 1] + 128) * (h / 2f) / 128;
        }
        canvas.drawLines(points, paint);
    }
}
