/*
 * Custom view for volume and pan: touching sets volume from height and pan from horizontal
 * position, sends both to the service, and redraws. Both values run from 0 to 100 inside padding
 * taken as fixed fractions of the view size. The padding and the scaled background are recomputed
 * when window focus changes. UpDateView, which setInterface also calls, reloads both values from
 * the service.
 */
package com.syrora.musicplayer.Effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrora.musicplayer.MusicServiceInterface;

import k3.app.Exmuisc.R;

public class VolumeView extends View 
{
	/**
	 * Both are kept in the range 0 to 100. Pan 50 is the centre position.
	 */
	private int volume = 100, pan = 50;
	private Bitmap background;
	private MusicServiceInterface playerInterface;
	/**
	 * Fractions of the width (left and right) and of the height (top and bottom) that are kept out
	 * of the touch and drawing area.
	 */
	private static final double right = 0.068, left = 0.083, top = 0.058, buttom = 0.1;
	private int w, h, pad_left, pad_right, pad_top, pad_buttom;
	
	public VolumeView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		background = BitmapFactory.decodeResource(getResources(), R.drawable.volume_back2);
	}

	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);

		w = getWidth();
		h = getHeight();
		
		pad_left = (int)(w * left);
		pad_right = (int)(w * right);
		pad_top = (int)(h * top);
		pad_buttom = (int)(h * buttom);
		
		// The background is decoded again and stretched to exactly the view size.
		background = resize(BitmapFactory.decodeResource(getResources(), R.drawable.volume_back2), w, h);
		
		invalidate();
	}

	public boolean onTouchEvent(MotionEvent event) 
	{	
		// Returning false while effects are off means the later events of that gesture are not
		// delivered to this view.
		if (Effect.get_effect_on()) 
		{
			switch (event.getAction()) 
			{	
	            // DOWN falls through to MOVE, so a single tap also sets both values.
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_MOVE:
	            	float Y = event.getY();
	            	
	            	// Height is measured from the bottom, so the top edge gives 100. For example,
	            	// with h=400, pad_top is 23 and pad_buttom is 40, leaving 337 pixels. Then
	            	// Y=191 gives 100 - (int)(168*100/337.0) = 51.
	            	volume = 100 - (int)((Y - pad_top) * 100.0F / 
								 (h - (pad_top + pad_buttom)));
					
	            	// pan is x from pad_left over the inner width: w=500 gives pad_left 41 and an
	            	// inner width of 425, so x=253 gives 49.
	            	pan = (int)((event.getX() - pad_left) * 100 / (w - (pad_right + pad_left)));
					
					if (volume < 0)
					{
						volume = 0;
					} 
					else 
					{
						if (volume > 100) 
							volume = 100;
					}
					
					if (pan < 0) 
					{
						pan = 0;
					} 
					else 
					{
						if (pan > 100) 
							pan = 100;
					}
					
                    try
                    {
                            // Each event sends the clamped pair right away. This view never calls
                            // commit.
                            playerInterface.setVolume(volume, pan);
                    }
                    catch (RemoteException e)
                    {
                            e.printStackTrace();
                    }

	                break;
	            }
			
			int x = (int)event.getX();
			
			if (x < pad_left) 
				x = pad_left;
			
			if (x > (w - pad_right))
				x = w - pad_right;
			
			invalidate();
			
			return true;
	        }
		else 
		{
			return false;
		}
	}

	public void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		
		canvas.drawColor(Color.TRANSPARENT);
			
		canvas.drawBitmap(background, 0, 0, paint);
		
		// Height of the volume level above the bottom padding, computed with integer arithmetic.
		// For example, 337*51/100 = 171.
		float volLine = (h - (pad_top + pad_buttom)) * volume / 100;
		
		paint.setStyle(Paint.Style.STROKE);   
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		
		if(Effect.get_effect_on())
		{
			// Two quarter arcs of height volLine. The first, on an oval centred at the right inner
			// edge, rises from bottom-left to top-right. The second, centred at the left inner
			// edge, falls from top-left to bottom-right. A vertical line marks pan and a
			// horizontal line marks volume.
			RectF oval = new RectF(pad_left, 
								   h - pad_buttom  - volLine, 
								   pad_left + (2 * (w - (pad_left + pad_right))), 
								   h - pad_buttom + volLine);
			paint.setColor(Color.rgb(171, 220, 40));
			canvas.drawArc(oval, 180, 90, false, paint);
			
			RectF oval2 = new RectF(pad_left - (w - pad_left - pad_right), 
									h - pad_buttom - volLine, 
									w - pad_right, 
									h - pad_buttom + volLine);
			paint.setColor(Color.rgb(39, 135, 183));
			canvas.drawArc(oval2, 270, 90, false, paint);
			
			paint.setColor(Color.argb(0xAE, 0xAE, 0xAE, 0xAE));
			canvas.drawLine(pad_left + ((w - pad_right - pad_left) * pan / 100), pad_top, 
							pad_left + ((w - pad_right - pad_left) * pan / 100), 
							h - pad_buttom, paint);
			
			canvas.drawLine(pad_left, h - pad_buttom - volLine, 
							w - pad_right, h - pad_buttom - volLine, paint);
		}
	}
	
	public void setInterface(MusicServiceInterface playerInterface)
	{
		this.playerInterface = playerInterface;
		
		UpDateView();
	}
	
	private Bitmap resize(Bitmap bitmap, float inputNewWidth, float inputNewHeight)
    {
        Matrix matrix = new Matrix();
        float scaleWidth = inputNewWidth / bitmap.getWidth();
        float scaleHeight = inputNewHeight / bitmap.getHeight();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0,0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

	/**
	 * Takes pan and volume from the service rather than from the touch state, so the view matches
	 * what the service holds.
	 */
	public void UpDateView() 
	{
		try 
		{
			pan = playerInterface.getPan();
			volume = playerInterface.getVolume();
			
			invalidate();
		} 
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
}
