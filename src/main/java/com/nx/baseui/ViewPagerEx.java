/*
 * ViewPager that can size itself to its current page and can ignore touch paging. With auto-height
 * on, onMeasure measures the current page with unbounded height, remembers that height and forces
 * it; setCurrentPosition copies the remembered height into the layout params. With scrolling off,
 * touch events are consumed without paging.
 */
package com.nx.baseui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ViewPagerEx extends ViewPager {
	
	private int currentPosition;
	private int measuredHeight = 0;
	private boolean needSetHeight = false;
	private boolean scrollable = true;

	
	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ViewPagerEx(Context context) {
		super(context);
	
	}

	/**
	 * Records the position; the height is pushed to the layout params only in auto-height mode and
	 * only if the adapter has that many pages.
	 */
	public void setCurrentPosition(int position) {
		currentPosition = position;
		if(needSetHeight == false) return;
		
		// In auto-height mode an adapter must already be set; measuredHeight stays 0 until the
		// first auto-height measure.
		if(getAdapter().getCount() > position){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getLayoutParams();
			if(layoutParams == null){
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, measuredHeight);
			}
			else{
				layoutParams.height = measuredHeight;
			}
			setLayoutParams(layoutParams);
		}
		
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		if(needSetHeight == true && getAdapter() != null ){
			View view = ((TabPagerAdapter)getAdapter()).getPageView(getCurrentItem());
			if(view != null){
				// UNSPECIFIED lets the page report its full natural height instead of being
				// bounded by the pager's own height.
				view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				measuredHeight = view.getMeasuredHeight();
		        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
			}		
		}
		
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(scrollable == false){
			// Returning true consumes the touch, so the pager never starts a swipe from it.
			return true;
		}		
		return super.onTouchEvent(ev);
	}

	public void setIsNeedSetHeight(boolean b) {
		needSetHeight = b;
		
	}

	public void setScrollable(boolean b) {
		scrollable = b;
	}

}
