/*
 * Wraps a MultiTouchDetector and relays its start, move and end to its own listener as gesture
 * start, update and end. It derives pan, pinch scale and rotation from the detector's previous and
 * current pointer positions. The previous positions are the anchor taken at the last pointer
 * change or settle, so the values show the change since that anchor, not since the last event.
 * Calling settle after applying them makes the next values step by step.
 */
package com.beldaLor.freeapp.util.gesture;

import android.view.MotionEvent;

public class TransformGestureDetector implements MultiTouchDetector.Listener {

    private final MultiTouchDetector detector;
    private Listener listener = null;

    public TransformGestureDetector(MultiTouchDetector detector) {
        this.detector = detector;
        // Becomes the detector's only listener, replacing any listener set on it before.
        detector.setListener(this);
    }

    public static TransformGestureDetector create() {
        return new TransformGestureDetector(MultiTouchDetector.create());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(MultiTouchDetector detector) {
        if (listener != null) {
            listener.onGestureStart(this);
        }
    }

    @Override
    public void onEnd(MultiTouchDetector detector) {
        if (listener != null) {
            listener.onGestureEnd(this);
        }
    }

    /**
     * The ratio of current to previous distance between the two pointers. Previous (0,0),(3,4)
     * gives 5 and current (0,0),(6,8) gives 10, so the scale is 2. With fewer than two pointers it
     * is 1, meaning no scaling.
     */
    public float getScale() {
        int pointerCount = detector.getPointerCount();
        if (pointerCount < 2) {
            return 1f;
        }
        float prevDistanceX = detector.getPrevX()[1] - detector.getPrevX()[0];
        float prevDistanceY = detector.getPrevY()[1] - detector.getPrevY()[0];
        float currDistanceX = detector.getCurrX()[1] - detector.getCurrX()[0];
        float currDistanceY = detector.getCurrY()[1] - detector.getCurrY()[0];
        float prevDist = (float) Math.hypot(prevDistanceX, prevDistanceY);
        float currDist = (float) Math.hypot(currDistanceX, currDistanceY);
        return currDist / prevDist;
    }

    /**
     * The movement of the pointers' average x. One pointer moving from x 10 to 25 gives 15; with
     * no pointers both averages are 0, so the result is 0.
     */
    public float getDeltaX() {
        return (average(detector.getCurrX(), detector.getPointerCount()) -
                average(detector.getPrevX(), detector.getPointerCount()));
    }

    public float getDeltaY() {
        return (average(detector.getCurrY(), detector.getPointerCount()) -
                average(detector.getPrevY(), detector.getPointerCount()));
    }

    public void reset() {
        detector.reset();
    }

    public void settle() {
        detector.settle();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public void onMove(MultiTouchDetector detector) {
        if (listener != null) {
            listener.onGestureUpdate(this);
        }
    }

    /**
     * The centre of the anchor positions, not of the current ones.
     */
    public float getCenterY() {
        return average(detector.getPrevY(), detector.getPointerCount());
    }

    /**
     * The angle in radians between the line through the two pointers at the anchor and now.
     * Turning from pointing along +x to pointing along +y gives about 1.571. The value is not
     * wrapped, so it can fall anywhere between minus and plus two pi.
     */
    public float getRotation() {
        int pointerCount = detector.getPointerCount();
        if (pointerCount < 2) {
            return 0F;
        }
        float prevDistanceX = detector.getPrevX()[1] - detector.getPrevX()[0];
        float prevDistanceY = detector.getPrevY()[1] - detector.getPrevY()[0];
        float currDistanceX = detector.getCurrX()[1] - detector.getCurrX()[0];
        float currDistanceY = detector.getCurrY()[1] - detector.getCurrY()[0];
        float prevAngle = (float) Math.atan2(prevDistanceY, prevDistanceX);
        float currAngle = (float) Math.atan2(currDistanceY, currDistanceX);
        return currAngle - prevAngle;
    }

    /**
     * Averages only the first length slots; a length of 0 returns 0 instead of dividing by zero.
     */
    private float average(float[] array, int length) {
        float average = 0.0f;
        for (int i = 0; i < length; i++) {
            average += array[i];
        }
        return length > 0 ? average / length : 0;
    }

    public float getCenterX() {
        return average(detector.getPrevX(), detector.getPointerCount());
    }

    /**
     * Listener for basic {@link TransformGestureDetector} gestures.
     */
    public interface Listener {
        /**
         * Called when a gesture starts.
         *
         * @param detector detector object
         */
        void onGestureStart(TransformGestureDetector detector);

        /**
         * Called when a gesture is updated.
         *
         * @param detector detector object
         */
        void onGestureUpdate(TransformGestureDetector detector);

        /**
         * Called when a gesture has ended.
         *
         * @param detector detector object
         */
        void onGestureEnd(TransformGestureDetector detector);
    }

}
