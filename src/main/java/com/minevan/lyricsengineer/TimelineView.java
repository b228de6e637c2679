/*
 * Custom view that draws the melody as a timeline. It draws a grey grid with one column per entry
 * of MainActivity.syllables and heavier lines every stepsPerBar columns. For each syllable it
 * draws a green bar at a height set by the pitch, the syllable's text above the bar, a dot at its
 * start, and a red overlay when the syllable is highlighted. The constructor scales sizes from
 * display density, and MainActivity's minPitch and maxPitch set the vertical range.
 */
package com.minevan.lyricsengineer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class TimelineView extends View {
	/**
	 * Kept as a field and reconfigured on every draw, while the other paints are created anew in
	 * each draw.
	 */
	Paint pointPaint = new Paint();
	int h=400;
	int w=5000;
	int rowHeight=60;
	int padding=24;
	int lineWidth=1;
	int fontSize=10;
	float scale=1;
	int screenWidth=1080;
	int screenHeight=1080;
	int maxWidth=5000;
	int stepCount=50;
	String pointColor="008800";
	String lineColor="00CC00";
    /**
     * A field that onDraw never resets, so it carries the last nonzero pitch across syllables and
     * across draws.
     */
    int lastPitch=0;
	
	public TimelineView(Context context) {
		super(context);

		try{
			this.setBackgroundColor(Color.WHITE);
			
			scale = getContext().getResources().getDisplayMetrics().density;
			screenWidth=getContext().getResources().getDisplayMetrics().widthPixels;
			// With density 2.0, lineWidth is (int)8.5 = 8, fontSize is 16, rowHeight is 40 and
			// padding is 16.
			lineWidth=(int)(4 * scale + 0.5f);
			fontSize=(int)(8 * scale + 0.5f);
			rowHeight=(int)(20 * scale);
	   		stepCount=MainActivity.timelineSteps;
	   		padding=(int)(8 * scale + 0.5f);
	   		
	    	// Continuing density 2.0 with 50 steps: 50*8/2 + 40 + 8 = 248 px.
	    	maxWidth=(stepCount*lineWidth/2)+ rowHeight +lineWidth ;

		}catch (Exception e){}
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		try{ 
	   	w=maxWidth;//px
			
			// The measured size is the size from the parent's specs, whatever their mode.
			w = MeasureSpec.getSize(widthMeasureSpec);
			h = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(w, h);
		}catch (Exception e){}
	}
	
	//draw lines
	@Override
	public void onDraw(Canvas canvas) {
		
		try{
			//Grid
			Paint p = new Paint();
			p.setColor(Color.parseColor("#88AAAAAA"));
			p.setStrokeWidth(lineWidth/2);
			
			canvas.drawLine(0, 0, w, 0, p);
			canvas.drawLine(w, 0, w, h, p);
			canvas.drawLine(0, 0, 0, h, p);
			canvas.drawLine(0, h, w, h, p);
			
			// Integer division: w=1000 with 30 syllables gives step 33, so the last column ends at
			// 990 and leaves a 10 px strip. An empty syllable list divides by zero, and the outer
			// catch then stops drawing after the border.
			int step=w/MainActivity.syllables.size();
	
			//a zero step would never end the grid loops
			if (step > 0) {
			p.setStrokeWidth(1);
			for (int x = 0; x < w; x=x+(step)) {
				canvas.drawLine(x, 0, x, h, p);
			}
			
			p.setStrokeWidth(2);
			// With step 33 and stepsPerBar 4, bar lines fall at x = 0, 132, 264 and so on.
			for (int x = 0; x < w; x=x+(step*MainActivity.stepsPerBar)) {
				canvas.drawLine(x, 0, x, h, p);
			}
			}
	
			pointPaint.setStrokeWidth(lineWidth);
			pointPaint.setColor(Color.parseColor("#FF"+pointColor));
			pointPaint.setTextSize(fontSize);
	
			Paint linePaint = new Paint();
	        linePaint.setStrokeWidth(lineWidth);
	        linePaint.setColor(Color.parseColor("#FF"+lineColor));
	        
	        Paint highlightPaint = new Paint();
	        highlightPaint.setStrokeWidth(lineWidth);
	        highlightPaint.setColor(Color.parseColor("#FFFF0000"));
	        
	        Paint textPaint=new Paint();
	        textPaint.setStrokeWidth(4);
			textPaint.setColor(Color.parseColor("#FF222222"));
			textPaint.setTextSize(fontSize);
			textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	
			// adjust is the top pitch, so a pitch equal to maxPitch maps to the margin line near
			// the top.
			int range=MainActivity.maxPitch-MainActivity.minPitch;
			int adjust=MainActivity.maxPitch;
	
		for (int i=0;i<MainActivity.syllables.size();i++) {
				//create string
			try{
					String stringToDraw = MainActivity.syllables.get(i).text;
		    		int midiPitch=MainActivity.syllables.get(i).pitch;  
		    		
					// Pitch 0 means unset and reuses the previous pitch. A syllable at 0 with no
					// earlier pitch stays at 0, and the >1 test below skips it, as it skips pitch
					// 1.
					if (midiPitch==0){
						midiPitch=lastPitch; //if not entered, use last known
					}
					else
					{
						lastPitch=midiPitch;
					}
					
					if (midiPitch>1){
					//map the pitch to a y position, keeping a fifth of the height free at the top
					int margin=h/5;
					// Higher pitches map to smaller y. With h=500, margin 100, pitches 60..72 and
					// lineWidth 8, pitch 72 lands at y=96 and pitch 60 at y=496.
					int pitchPos=(int)((float)(midiPitch-adjust)*-1* (h-margin) / range ) - (lineWidth/2)+ (margin);

					canvas.drawLine(i*step, pitchPos, (i+1)*step, pitchPos, linePaint);
					//draw text
					canvas.drawText(stringToDraw, i*step, pitchPos-6, textPaint);
					//draw point
					if (!stringToDraw.equals("-"))
					{
						// The dot is placed half a line width right of the column start so that it
						// sits inside the column.
						canvas.drawPoint(i*step + lineWidth/2, pitchPos, pointPaint);
					}
					
					if (MainActivity.syllables.get(i).highlighted)
					{
						canvas.drawLine(i*step, pitchPos, (i+1)*step, pitchPos, highlightPaint);
					}
					}
				}catch (Exception e){}
		    }
		}catch (Exception ex){}
	}
}
