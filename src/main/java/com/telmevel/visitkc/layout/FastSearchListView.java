/*
 * Extends a ListView with a vertical letter index strip along its right edge, and moves the list
 * to the section a touch lands on. setAdapter takes the section labels from an adapter that is a
 * SectionIndexer. onDraw lays those labels out in equal-height slots and records the strip's left
 * edge (sx) and the slot height (indexSize), which onTouchEvent then uses to map a touch to a
 * section. Touching the strip shows the picked letter large in the middle of the list, and each
 * release schedules a handler message that hides it 30 seconds later. setActiveSections must be
 * called before touches reach the strip, since onTouchEvent reads that list.
 */
package com.telmevel.visitkc.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.telmevel.visitkc.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class FastSearchListView extends ListView {
	
	private Context context;
	private String section;
	private String[] sections;
	private boolean showLetter = false;
	private float scaledWidth;
	/**
	 * Strip width in density-independent units; onDraw multiplies it by the screen density, so at
	 * a density of 2 the strip is 40 pixels wide.
	 */
	private static int IND_WIDTH = 20;
	private static float MAX_LETTER_WIDTH = 18f;
	/**
	 * Left edge of the strip in pixels, recomputed on every draw; touches with x below it go to
	 * normal list scrolling.
	 */
	private float sx;
	/**
	 * Pixel height of one section slot, set in onDraw and used in onTouchEvent to turn a y
	 * coordinate into a section index.
	 */
	private int indexSize;
	private Handler listHandler;
	private boolean allowAlphaSearching = true;
	private Paint paintMain = new Paint();
	private Paint textPaintOne = new Paint();
	private Paint textPaintTwo = new Paint();
	private Rect tbBounds = new Rect();
	/**
	 * Upper-case labels of sections that have entries; only these get the "on" color, and only
	 * these move the list when touched.
	 */
	private ArrayList<String> activeSections;
	
	public FastSearchListView(Context c, String keyList) {	
	    super(c);
	    this.context = c;
	}

	public FastSearchListView(Context c, AttributeSet attrs, int defStyle) {
	    super(c, attrs, defStyle);
	    this.context = c;
	}

	public FastSearchListView(Context c, AttributeSet attrs) {
	    super(c, attrs);
	    this.context = c;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sections != null){	    
            scaledWidth = IND_WIDTH * getSizeInPixel(context);
            sx = getWidth() - getPaddingRight() - scaledWidth;          
            
            paintMain.setColor(Color.WHITE);
            paintMain.setAlpha(100);
            canvas.drawRect(sx, getPaddingTop(), sx + scaledWidth, getHeight() - getPaddingBottom() - 1, paintMain);  
	
		    // Integer division spreads the sections evenly over the padded height; for example,
		    // 999 usable pixels and 26 sections give 38-pixel slots, and the remainder is left
		    // empty at the bottom.
		    indexSize = (getHeight() - getPaddingTop() - getPaddingBottom() - 1) / sections.length;	    
	    	    		
		    textPaintOne.setTextSize(scaledWidth / 2);
		    for (int i = 0; i < sections.length; i++) {
		    	String ucS = sections[i].toUpperCase(Locale.ENGLISH);
		    	
		    	// With no active list the text color is left as it is; with searching turned off
		    	// every letter is white, otherwise it takes the on or off color from resources.
		    	if (activeSections != null){
		    		if (allowAlphaSearching == false)
		    			textPaintOne.setColor(Color.WHITE);
		    		else
		    			textPaintOne.setColor(activeSections.contains(ucS) ? Color.parseColor(context.getString(R.color.COLOR_ALPHA_INDEX_ON)) : Color.parseColor(context.getString(R.color.COLOR_ALPHA_INDEX_OFF)));
		    	}
		    	
		    	textPaintOne.getTextBounds(ucS, 0, ucS.length(), tbBounds);
		    	float wRem = (MAX_LETTER_WIDTH / textPaintOne.measureText(ucS));		    	
		    	// The baseline sits at the bottom of slot i, and the horizontal position adds a
		    	// small nudge that shrinks as the measured letter gets wider.
		    	canvas.drawText(ucS, sx + (textPaintOne.getTextSize() / 2) + (2 * wRem), getPaddingTop() + (indexSize * (i + 1)), textPaintOne);
		    }
		       
		    // The large letter shows only after a touch has picked a section and before the
		    // delayed hide runs; its size of 40 is in raw pixels, not scaled by density.
		    if (showLetter & section != null){
		    	if (!section.equals("")){
			    	textPaintTwo.setColor(Color.DKGRAY);
			        textPaintTwo.setTextSize(2 * IND_WIDTH);
			        canvas.drawText(section.toUpperCase(Locale.ENGLISH), getWidth() / 2, getHeight() / 2, textPaintTwo);
		    	}
		    }
		}
	}

	private static float getSizeInPixel(Context context) {
	    return context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
	    super.setAdapter(adapter);
	    // An adapter that is not a SectionIndexer leaves sections unchanged, so no strip is drawn
	    // unless sections were set earlier.
	    if (adapter instanceof SectionIndexer) {
	        sections = (String[]) ((SectionIndexer) adapter).getSections();
	    }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		float y;
		float x = event.getX();
		
		int currentPosition;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		    // A drag along the strip picks letters the same way as the first touch.
		    // Touches left of the index strip go to the normal list scrolling; sx is only set once
		    // onDraw has run with sections present.
		    if (x < sx){
		        super.onTouchEvent(event);
		        return true;
		    }  
		    
		    // When searching is turned off, touches on the strip return false and are not
		    // consumed.
		    if (allowAlphaSearching)
		    {
				y = event.getY() - getPaddingTop();
			    // Example: with 38-pixel slots, a touch 100 pixels below the top padding gives
			    // floor(100 / 38) = 2, the third section; indexes outside the array are ignored.
			    currentPosition = (int) Math.floor(y / indexSize);
			    
			    if (currentPosition >=0 && currentPosition < sections.length) {
			        section = sections[currentPosition];
			        showLetter = true;
			        invalidate();
			        // A letter with no entries still shows as the large letter but does not scroll
			        // the list.
			        if (activeSections.contains(section.toUpperCase(Locale.ENGLISH)))
			        	setSelection(((SectionIndexer) getAdapter()).getPositionForSection(currentPosition));
			    }	
		
			    break;
		    }
		    else
		    	return false;
		case MotionEvent.ACTION_UP:		
		    if (x < sx){
		        super.onTouchEvent(event);
		        return true;
		    }
		    
		    if (allowAlphaSearching)
		    {
			    // Each release creates a new handler, so a message posted by an earlier release
			    // still fires and hides the letter at its own time.
			    listHandler = new ListHandler(this);
			    listHandler.sendEmptyMessageDelayed(0, 30000);
			    
			    break;
		    }
		    else
		    	return false;
		}    
		return true; 
    }

	/**
	 * Holds the view only weakly, so a pending message does not keep a detached list alive; if the
	 * view is gone, the message does nothing.
	 */
	private static class ListHandler extends Handler {
		private WeakReference<FastSearchListView> lView;

		ListHandler(FastSearchListView fsli) 
		{
		    lView = new WeakReference<FastSearchListView>(fsli);
		}
		
		@Override
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    FastSearchListView fsli = lView.get();
		    if (fsli == null)
		    	return;
		    fsli.showLetter = false;
		    fsli.invalidate();                              
		}
	}
	
	public void setActiveSections(ArrayList<String> al){
		this.activeSections = al;
	}
	
	public void setAllowAlphaSearching(boolean b){
		this.allowAlphaSearching = b;
	}
}
