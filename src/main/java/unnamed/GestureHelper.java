package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects taps, double taps, scrolls and flings in the touch events handed to it and reports them
 * to the listener (ScoreView's GestureHandler, which also takes the double-tap callbacks).
 */
public class GestureHelper {

    private final GestureDetector detector;

    public GestureHelper(Context context, GestureDetector.OnGestureListener listener) {
        // A listener that also implements OnDoubleTapListener gets the double-tap callbacks with
        // no further setup.
        detector = new GestureDetector(context, listener);
    }

    public boolean handleTouch(MotionEvent event) {
        // Every event of a gesture, from down to up, has to pass through here, or taps and flings
        // are missed. The return value says whether the detector used the event.
        return detector.onTouchEvent(event);
    }
}
