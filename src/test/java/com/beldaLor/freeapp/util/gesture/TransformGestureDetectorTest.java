/*
 * Feeds TransformGestureDetector hand-built MotionEvents. Two fingers spreading apart must read as
 * a pure scale, and the one finger left after a lift must read as a pure translation.
 */
package com.beldaLor.freeapp.util.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformGestureDetectorTest {

    /**
     * One pointer per x,y pair, with ids 0, 1, ... in order; an odd last value is dropped by the
     * halving.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersGiveScaleAndOneFingerGivesTranslation() {
        TransformGestureDetector detector = TransformGestureDetector.create();
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is packed into the action, so the second finger goes down at (200, 100).
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The span grows from 100 to 200, so the scale is 2, while the midpoint stays at x 150, so
        // there is no pan.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(2f, detector.getScale(), 0.001f);
        assertEquals(0f, detector.getDeltaX(), 0.001f);

        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100));
        // The finger left at (50, 100) moves to (80, 130), which is 30 each way, and the scale is
        // back to 1.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 130));
        assertEquals(1f, detector.getScale(), 0.001f);
        assertEquals(30f, detector.getDeltaX(), 0.001f);
        assertEquals(30f, detector.getDeltaY(), 0.001f);
    }
}
