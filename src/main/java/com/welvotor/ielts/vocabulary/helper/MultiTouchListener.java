/*
 * Lets the user drag a view around the screen with one finger while still delivering taps as
 * clicks. ACTION_DOWN records where the pointer and the view start. ACTION_MOVE places the view at
 * its start position plus the distance the pointer has moved, clamped to the display. ACTION_UP
 * fires the view's click only if no movement was seen, then resets the state.
 */
package com.welvotor.ielts.vocabulary.helper;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import com.welvotor.ielts.vocabulary.BaseActivity;

public class MultiTouchListener  implements View.OnTouchListener{

    protected float x, y;
    protected boolean isMoved=false;
    public BaseActivity mainActivity;
    public MultiTouchListener(BaseActivity activity){
        mainActivity = activity;

    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                mPrevX1=view.getX();
                mPrevY1=view.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = event.getRawX();
                float curY = event.getRawY();
                // The position is clamped to [0, display size minus view size]; e.g. on a
                // 1080-pixel-wide display, a 200-pixel view at x 100 dragged 50 left lands at 50,
                // dragged 300 left lands at 0, and can go no further right than 880.
                float dx = Math.max(curX -initialTouchX + mPrevX1, 0);
                float dy = Math.max(curY -initialTouchY + mPrevY1, 0);
                int maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels - view.getWidth();
                int maxHeight = Resources.getSystem().getDisplayMetrics().heightPixels - view.getHeight();
                dx = Math.min(maxWidth, dx);
                dy = Math.min(maxHeight, dy);
                view.setX(dx);
                view.setY(dy);

                // a drag counts when either axis changed
                if(curX!=initialTouchX || curY!=initialTouchY){
                    isMoved = true;
                }

                break;

            case MotionEvent.ACTION_UP:

                if(!isMoved){
                    view.callOnClick();
                }

                initialTouchX = 0;
                initialTouchY = 0;
                mPrevX1 = 0;
                mPrevY1 = 0;
                isMoved= false;


                break;
        }

        // Every event is consumed, so the view's own click handling never runs; this is why a tap
        // is turned into a click by hand above.
        return true;
    }

    private float initialTouchX;
    private float initialTouchY;
    private float mPrevY1;
    private float mPrevX1;
}
