package com.dalnovan.planktone.activities.nowplaying.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalnovan.common.utils.Logger;

//스와이프 동작을 감지하는 리스너.
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private boolean rightToLeft = false;

	public SwipeGestureListener(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	/**
	 * Thresholds are in pixels: a fling counts when it travels more than 240 horizontally at over
	 * 200 px/s. It returns true for right-to-left when rightToLeft is set and for left-to-right
	 * when it is not. Vertical flings are never consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velo_x, float velo_y) {
		
		boolean handled = false;
		
		Logger.log("onFling~~~");

    	if (e1.getX() - e2.getX() > 240 &&
                 Math.abs(velo_x) > 200) {
             // 우->좌 스와이프
             if(rightToLeft) {
            	 handled = true;
             } 
         } else if (e2.getX() - e1.getX() > 240 &&
                 Math.abs(velo_x) > 200) {
             // 좌->우 스와이프
        	if(rightToLeft) {
        		handled = false;
        	} else {
        		handled = true;
        	}
         } else if (e1.getY() - e2.getY() > 240 &&
                 Math.abs(velo_y) > 200) {
             // 하->상 스와이프
         } else if (e2.getY() - e1.getY() > 240 &&
                 Math.abs(velo_y) > 200) {
             // 상->하 스와이프
         }
		return handled;
	}
}
