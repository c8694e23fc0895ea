package helperClass;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records whether the last touch gesture was a horizontal swipe. Events are never consumed, so
 * the list still performs its item click, and the click handler reads getAction().
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // Left to right
        RL, // Right to left
        None
    }

    private static final int HORIZONTAL_MIN_DISTANCE = 120;
    private float downX, downY;
    private Action mSwipeDetected = Action.None;

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
                    mSwipeDetected = deltaX > 0 ? Action.LR : Action.RL;
                }
                break;
        }
        return false;
    }
}
