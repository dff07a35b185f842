/*
 * Custom view that draws one MySeekbar per equalizer band and turns vertical drags into band
 * levels on the service. setInterface reads the band count and level range and creates the sliders
 * only once. onWindowFocusChanged spreads the sliders across the view's width and moves the shared
 * bottom of the track. Sliders hold each level offset by minEQLevel, so their values run from 0 to
 * maxEQLevel - minEQLevel.
 */
package com.syrora.musicplayer.Effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syrora.musicplayer.MusicServiceInterface;

import java.util.ArrayList;

public class EqualizerView extends View
{
	private MusicServiceInterface playerInterface;
	int bands;
	short minEQLevel, maxEQLevel;
	private int w,h;
	private int pad = 30;
	private ArrayList<MySeekbar> lists;

	public EqualizerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// This instance is discarded. The call loads the bitmaps that all sliders share and sets
		// the shared track bounds to 10 and 100, before any band is known.
		new MySeekbar(context, 0, 10, 100, 1000, 500);
		lists = new ArrayList<MySeekbar>();
	}

	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.TRANSPARENT);
		
		for (int i = 0; i < lists.size(); i++)
		{
			lists.get(i).onDraw(canvas);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		// While effects are off, touches are ignored but still consumed, because true is returned
		// below.
		if (Effect.get_effect_on()) 
		{	
			switch (event.getAction()) 
			{
            case MotionEvent.ACTION_DOWN:
            	for (int i = 0; i < lists.size(); i++)
    			{
            		lists.get(i).down((int)event.getX(), (int)event.getY());
    			}
            	break;
            case MotionEvent.ACTION_MOVE:
            	for (int i = 0; i < lists.size(); i++)
    			{
            		if (lists.get(i).move((int)event.getX(), (int)event.getY())) 
            		{
                        try
                        {
                                // Adds minEQLevel back to the slider value. For example, with a
                                // range of -1500 to 1500, a slider value of 1800 becomes a level
                                // of 300. A level is sent on every move, but commit is called only
                                // once, when the gesture ends.
                                playerInterface.setBandLevel(i, lists.get(i).getValue() + minEQLevel);
                        }
                        catch (RemoteException e)
                        {
                        }
            		}
    			}
            	break;
            case MotionEvent.ACTION_UP:
            	for (int i = 0; i < lists.size(); i++)
    			{
            		lists.get(i).up();
    			}
            	break;
            }
			
            invalidate();
            
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                   try
                   {
                          playerInterface.commit();
                   }
                   catch (RemoteException e)
                   {
                          e.printStackTrace();
                   }
            } 
        }
		
        return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{
		super.onWindowFocusChanged(hasWindowFocus);
		
		w = getWidth();
		h = getHeight();
		
		// Padding is 5% of the height. For example, with w=500, h=400 and 5 bands, pad is 20 and
		// band 2 sits at 460*2/4+20 = 250.
		pad = (int) (h * 0.1 / 2);
		
		for (int i = 0; i < lists.size(); i++)
		{
			lists.get(i).x = (w  - pad * 2) * i / (lists.size() - 1) + pad;
		}
		
		MySeekbar.setby(h - pad);
		
		invalidate();
	}

	public void setInterface(MusicServiceInterface playerInterface)
	{
		try
		{
			this.playerInterface = playerInterface;
			
			bands = playerInterface.get_bands();
			minEQLevel = (short) playerInterface.get_minEQLevel();
			maxEQLevel = (short) playerInterface.get_maxEQLevel();
			
			// Sliders are built only on the first call, so a rebind does not duplicate them. Later
			// values come in through UpDateView.
			if (lists.isEmpty()) 
			{
				for (int i = 0; i < bands; i++)
				{
					lists.add(new MySeekbar(getContext(), 0, pad, h - pad, 
											maxEQLevel - minEQLevel, playerInterface.getBandLevel(i) - minEQLevel));
				}
			}
		}
		catch (Exception e)
		{
			Log.e("test", "VisualizerView erro! :" + e.getMessage());
		}
	}
	
	/**
	 * Reloads every band's level from the service into its slider, then redraws.
	 */
	public void UpDateView()
	{
		try 
		{
			for (int i = 0; i < bands; i++)
			{
				lists.get(i).setValue(playerInterface.getBandLevel(i) - minEQLevel);
			}
			
			invalidate();
		} 
		catch (Exception e) 
		{
			
		}
	}
}
