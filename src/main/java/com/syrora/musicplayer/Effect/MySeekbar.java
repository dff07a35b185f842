/*
 * One vertical slider used by EqualizerView, with the value 0 at the bottom of the track and
 * maxValue at the top. Each instance has its own x and value. The track's top and bottom, and the
 * bitmaps, are static and shared by every instance, so the last constructor call or setby applies
 * to all sliders. down latches a drag if the touch lands on the knob, move updates the value only
 * while latched, and up releases it.
 */
package com.syrora.musicplayer.Effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import k3.app.Exmuisc.R;

public class MySeekbar 
{
	public int x;
	/**
	 * Shared top and bottom of the track, in view pixels.
	 */
	private static int ty;
	private static int by;
	private int nowValue;
	private int maxValue;
	private boolean onTouch;
	private static Bitmap seekBack;
	private static Bitmap Rar_seekBack;
	private static Bitmap seekButton;
	
	private static int bw, bh;
	
	public MySeekbar(Context context, int x, int ty, int by, int maxValue, int nowValue) 
	{
		// The bitmaps are decoded only by the first constructor call. Later calls only overwrite
		// the shared ty and by.
		if (Rar_seekBack == null) 
		{
			Rar_seekBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.eq_bar);
			seekBack = resize(Rar_seekBack, Rar_seekBack.getWidth(), by - ty);
		}
		
		if (seekButton == null)
		{
			seekButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.eq_bar_seek);
			bw = seekButton.getWidth();
			bh = seekButton.getHeight();
		}
		
		this.x = x;
		MySeekbar.ty = ty;
		MySeekbar.by = by;
		this.maxValue = maxValue;
		this.nowValue = nowValue;
	}
	
	public void setValue(int value) 
	{
		this.nowValue = value;
	}
	
	public int getValue()
	{
		return nowValue;
	}
	
	public boolean down(int x, int y) 
	{
		// Knob centre in pixels. For example, with maxValue 3000, nowValue 1500, ty 20 and by 380,
		// it is 1500*360/3000+20 = 200. The hit box reaches a full knob width and height from that
		// centre. maxValue is used as a divisor here, so it must not be 0.
		int knobY = ((maxValue - nowValue) * (by - ty) / maxValue) + ty;
		
		if ((bh + knobY) > y  && (knobY - bh) < y &&
				(this.x - bw) < x && (this.x + bw) > x)
		{
			Log.e("test", "onTouch");
			onTouch = true;
			return true;
		}
		else 
			onTouch = false;
		
		return false;
	}
	
	public boolean move(int x, int y)
	{
		if (onTouch) 
		{
			// Inverts the pixel mapping and clamps to 0 to maxValue. With the numbers above, y=110
			// gives 3000 - 90*3000/360 = 2250.
			nowValue = maxValue - ((y - ty) * maxValue / (by - ty));
			
			if (nowValue > maxValue) 
				nowValue = maxValue;
			if (nowValue < 0)
				nowValue = 0;
			
			return true;
		}
		else 
			return false;
	}
	
	public void up() 
	{
		onTouch = false;
	}
	
	public void onDraw(Canvas canvas) 
	{
		canvas.drawColor(Color.TRANSPARENT);
		
		Paint paint = new Paint();
		
		canvas.drawBitmap(seekBack, this.x - seekBack.getWidth() / 2, ty , paint);
		
		// The track is always drawn, but the knob is drawn only while effects are on.
		if (Effect.get_effect_on()) 
		{
			int knobTop = ((maxValue - nowValue) * (by - ty) / maxValue) + ty - (bh / 2);
			canvas.drawBitmap(seekButton, this.x - bw/2, knobTop, paint);
		}
	}
	
	/**
	 * Scales the bitmap to exactly the requested width and height using a scale matrix.
	 */
	private static Bitmap resize(Bitmap bitmap, float inputNewWidth, float inputNewHeight)
    {
        Matrix matrix = new Matrix();
        float scaleWidth = inputNewWidth / bitmap.getWidth();
        float scaleHeight = inputNewHeight / bitmap.getHeight();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0,0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
	
	public static void setby(int bottomY) 
	{
		by = bottomY;
		// Re-stretches the shared track bitmap to the new height, so all sliders draw the same
		// track.
		seekBack = resize(Rar_seekBack, Rar_seekBack.getWidth(), by - ty);
	}
}
