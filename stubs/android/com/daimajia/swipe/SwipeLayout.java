// Stand-in for com.daimajia.swipe.SwipeLayout (swipe widget, not served by any registry here):
// a FrameLayout whose first child is the bottom view and whose last child is the surface view.
// Dragging the surface to the left reveals the bottom view; let go past half of the bottom
// view's width and the row stays open, otherwise it closes. setSwipeEnabled(false) stops drags.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getBottomView().setVisibility(INVISIBLE);
        }
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveSurface(downTranslation + event.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int width = getBottomView().getWidth();
                    // Here the surface jumps straight to open or closed. The library's SwipeLayout
                    // slides it to that position with an animation.
                    moveSurface(-getSurfaceView().getTranslationX() > width / 2f ? -width : 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downTranslation = getSurfaceView().getTranslationX();
        dragging = false;
    }

    /**
     * Moves the surface to the given offset, kept between the bottom view's width to the left and
     * 0, and shows the bottom view while any of it is uncovered.
     */
    private void moveSurface(float translation) {
        // Because the offset is clamped to zero or below, only a leftward drag can reveal
        // anything. The library's SwipeLayout can also be opened from its other drag edges.
        float offset = Math.max(-getBottomView().getWidth(), Math.min(0, translation));
        getSurfaceView().setTranslationX(offset);
        getBottomView().setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }
}
