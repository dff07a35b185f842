/*
 * Draws a vertical bass boost slider. A background bitmap is scaled to the view's height, a green
 * bar rises from the bottom in proportion to bass_value (0–1000), and a knob bitmap sits at the
 * top of the bar. While Effect reports effects on, each touch maps its y coordinate to a level and
 * sends it through MusicServiceInterface.setBassLevel, then redraws; lifting the finger also calls
 * commit. The bitmaps and padding are prepared in onWindowFocusChanged, and until then onDraw
 * paints only transparency.
 */
package com.syrora.musicplayer.Effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrora.musicplayer.MusicServiceInterface;

import k3.app.Exmuisc.R;

public class BassBoostView extends View {

    private MusicServiceInterface playerInterface;

    /**
     * Padding above and below the slider in pixels. It starts at 5 and is reset to 5% of the view
     * height on each window focus change.
     */
    private int pad = 5;

    /**
     * Slider level on a 0–1000 scale, the same range as Android's BassBoost strength.
     */
    private int bass_value = 0;

    private Bitmap bassback;

    private Bitmap basstop;

    public BassBoostView(Context context, AttributeSet attr) {
        super(context,attr);
    }

    /**
     * Must be called before UpDateView or before a finger lift on the slider, because both call
     * playerInterface without checking it. The view pulls the current level from the service right
     * away.
     */
    public void setInterface(MusicServiceInterface _interface){
        playerInterface = _interface;
        UpDateView();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint pt = new Paint();
        canvas.drawColor(Color.TRANSPARENT);

        if(bassback==null)return;
        canvas.drawBitmap(bassback, (this.getWidth()-bassback.getWidth())/2, pad, pt);

        if(bass_value != 0){
            pt.setColor(Color.rgb(181, 223, 38));
            // Integer arithmetic, with the multiplication done before the division. For a height
            // of 200, pad 5 and a level of 500: y = 200 - 5 - 500*190/1000 = 100.
            int y = this.getHeight() - pad - bass_value * (this.getHeight() - pad * 2) / 1000;

            // The bar is inset 2 px inside the centred background on each side and runs from y
            // down to height - pad.
            canvas.drawRect((this.getWidth()-bassback.getWidth())/2 + 2,y,this.getWidth()-(this.getWidth()-bassback.getWidth())/2 - 2 ,this.getHeight() - pad, pt);
            // The knob is drawn half a pad below the top edge of the bar.
            canvas.drawBitmap(basstop, (this.getWidth() - basstop.getWidth())/2, y + pad * 0.5f , pt);
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(Effect.get_effect_on()){
            float y = event.getY();


            // Inverts the drawing formula. With a height of 200 and pad 5, y = 100 gives 1000 -
            // (int)(1000*95/190) = 500. Touches at or above pad, or in the knob-height band just
            // above height - 1.5*pad, keep the previous value. Touches below height - 1.5*pad give
            // 0. basstop must already be set by a focus change.
            if((this.getHeight() - pad * 1.5f - basstop.getHeight()) > y && y > pad){
                bass_value = 1000 - (int)(1000 * (y - pad)/(this.getHeight() - pad * 2));
            }else if(y > (this.getHeight() - pad * 1.5f)){
                bass_value = 0;
            }

            try {
                if(playerInterface != null)playerInterface.setBassLevel(bass_value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            invalidate();
            if(event.getAction() == MotionEvent.ACTION_UP){
                try {
                    playerInterface.commit();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returning true claims the gesture, so move and up events keep arriving after the down
        // event.
        return true;
    }

    /**
     * Decodes both drawables again on every focus change. The background is scaled to its own
     * width and to the height minus 2*pad, and the knob to the background's width. pad is
     * recomputed only after the scaling, so the scaling uses the previous pad.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        Bitmap mback = BitmapFactory.decodeResource(this.getResources(), R.drawable.bass_back);
        int y = this.getHeight();
        bassback = resize(mback,mback.getWidth(),y - pad * 2);
        if(bassback == null)bassback = mback;

        mback = BitmapFactory.decodeResource(this.getResources(), R.drawable.bass_top);
        basstop = resize(mback,bassback.getWidth(),mback.getHeight());
        if(basstop == null)basstop = mback;

        pad = (int) (this.getHeight() * 0.1 / 2);
    }

    /**
     * Scales by the target/source ratio on each axis; passing false to createBitmap turns off
     * filtering.
     */
    private Bitmap resize(Bitmap bmp,float width, float height){
        Matrix matrix = new Matrix();
        float scale_width = (width / bmp.getWidth());
        float scale_height = height / bmp.getHeight();
        matrix.postScale(scale_width, scale_height);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),matrix,false);
    }


    /**
     * Caps the level at 1000 only; lower values, including negative ones, pass through unchanged.
     */
    public void setProgress(int bassLevel){
        bass_value =  bassLevel > 1000?1000: bassLevel;
        this.invalidate();
    }

    public void UpDateView(){
        try {

            bass_value = playerInterface.getBassLevel();
            invalidate();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
