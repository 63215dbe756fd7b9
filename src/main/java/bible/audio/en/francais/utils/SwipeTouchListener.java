/*
 * Recognises swipes by feeding every touch event to one GestureDetector. onDown clears the swiped
 * flag at the start of each gesture, onFling sets it when a horizontal fling passes both
 * thresholds, and onTouch returns the flag. The view's own handling therefore gets back only the
 * events that follow a fling. The four hooks do nothing here, and a subclass overrides the ones it
 * needs.
 */
package bible.audio.en.francais.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe detector for lists and grids. A fling to the left calls onNext, a fling to the right
 * onPrevious; dragging the content down calls onShowControls, dragging it up onHideControls.
 * Only a fling is consumed: taps, long presses and scrolls still reach the view.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * The distance and velocity limits are raw pixels and pixels per second, not
     * density-independent units, so the same swipe counts for less on a denser screen.
     */
    private static final int SWIPE_DISTANCE = 120;
    private static final int SWIPE_VELOCITY = 120;
    private static final int SCROLL_DISTANCE = 10;

    private final GestureDetector gestureDetector;
    private boolean swiped;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Clearing the flag on each new down event keeps one fling from making every later
                // gesture look consumed.
                swiped = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so it is negative when
                // the finger moves down. The hooks fire on every scroll step that is mostly
                // vertical and longer than 10 pixels, not once per gesture.
                if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > SCROLL_DISTANCE) {
                    if (distanceY < 0) {
                        onShowControls();
                    } else {
                        onHideControls();
                    }
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling can arrive without its starting event, for example when the down event
                // went elsewhere, so no distance can be measured and nothing is called.
                if (e1 == null || e2 == null) return false;
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Example: a drag from x=400 to x=50 at a steady height gives diffX = -350. That
                // is larger than the vertical change and than 120, so with enough speed the swipe
                // calls onNext.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    swiped = true;
                    if (diffX < 0) {
                        onNext();
                    } else {
                        onPrevious();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The detector's own result is ignored. Only the flag decides, so events after a fling
        // report true and all other events pass on to the view.
        return swiped;
    }

    public void onNext() {
    }

    public void onPrevious() {
    }

    public void onShowControls() {
    }

    public void onHideControls() {
    }
}
