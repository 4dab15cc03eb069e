/*
 * LinearLayout that feeds every touch event to a GestureDetector, whose inner listener turns
 * vertical drags and taps into ScrollListener callbacks. The listener's scrolling flag is shared
 * state: onScroll sets it on any drag, and onTouchEvent clears it on up or cancel, which fires
 * onDragEnd once per drag. The two Animation fields are only stored and returned; nothing here
 * starts them. The ScrollListener is optional, and each callback is skipped while it is null.
 */
package cn.lorleto.core.main.find;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class SwipeLinearLayout extends LinearLayout {
    private SwipeGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private Animation translateAnimation;
    private Animation scaleAnimation;
    private ScrollListener scrollListener;

    public SwipeLinearLayout(Context context) {
        this(context, null);
    }

    public SwipeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Being clickable makes super.onTouchEvent return true for the down event, so the view
        // keeps receiving the move and up events the detector needs.
        setClickable(true);
        gestureListener = new SwipeGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public Animation getScaleAnimation() {
        return scaleAnimation;
    }

    public Animation getTranslateAnimation() {
        return translateAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is discarded, so the booleans returned by the listener
        // methods below do not affect event dispatch; only super's result does.
        gestureDetector.onTouchEvent(event);
        // The flag check keeps a plain tap, which never reaches onScroll, from reporting
        // onDragEnd.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && gestureListener.isScrolling()) {
            gestureListener.setScrolling(false);
            if (scrollListener != null) {
                scrollListener.onDragEnd();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setScaleAnimation(Animation scaleAnimation) {
        this.scaleAnimation = scaleAnimation;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setTranslateAnimation(Animation translateAnimation) {
        this.translateAnimation = translateAnimation;
    }

    private class SwipeGestureListener implements GestureDetector.OnGestureListener {
        /**
         * Minimum total movement in pixels along y, measured from the down point, before a gesture
         * counts as vertical.
         */
        private static final int swipeThreshold = 50;
        private boolean scrolling = false;

        public boolean isScrolling() {
            return scrolling;
        }

        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only logs a dominant vertical fling; nothing is reported to the listener.
            int startX = (int) e1.getX();
            int endX = (int) e2.getX();
            int startY = (int) e1.getY();
            int endY = (int) e2.getY();
            int diffX = Math.abs(startX - endX);
            int diffY = Math.abs(startY - endY);
            //上下滑动
            if (diffY > diffX && Math.abs(diffY) > swipeThreshold) {
                Log.d("debug", "onFling 从上下滑动 velocityY = " + velocityY);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The flag is set before the direction test, so even a horizontal drag makes the later
            // up event call onDragEnd.
            scrolling = true;
            int startX = (int) e1.getX();
            int endX = (int) e2.getX();
            int startY = (int) e1.getY();
            int endY = (int) e2.getY();
            int diffX = Math.abs(startX - endX);
            int diffY = Math.abs(startY - endY);
            //上下滚动
            if (diffY > diffX && Math.abs(diffY) > swipeThreshold) {
                // Example: down at y=300 and now at y=240, with x moved 10, gives diffY 60, which
                // beats diffX 10 and the threshold 50. The diffs are measured from the down point,
                // while distanceY is only the change since the previous callback.
                if (scrollListener != null) {
                    // Steps of 5 pixels or less in either direction are dropped. GestureDetector
                    // makes distanceY positive when the finger moves up.
                    if (distanceY > 5 || distanceY < -5) {
                        Log.d("debug", "----------------onScroll 从上下滚动 distanceY = " + distanceY);
                        scrollListener.onVerticalScroll(distanceY);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Passes true when the tap lands within the top 100 pixels of this view, in view-local
            // coordinates.
            int y = (int) e.getY();
            if (scrollListener != null){
                scrollListener.onSingleTap(y < 100);
            }
            return true;
        }
    }
}
