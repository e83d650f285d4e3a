/*
 * Tracks up to two touch pointers by id, keeping a previous (anchor) and a current position for
 * each, and reports gesture start, move and end to one listener. Every finger going down or up
 * ends the running gesture and re-captures the pointers with previous equal to current. It then
 * starts a new gesture if any pointer remains; move events only update current positions. Previous
 * positions change only on those captures and on settle, so differences build up over a gesture.
 * The getters return the live internal arrays, so callers see later updates, and writes to them
 * change the detector's state.
 */
package com.beldaLor.freeapp.util.gesture;

import android.view.MotionEvent;

public class MultiTouchDetector {

    /**
     * Slot i holds the tracked pointer's id, or -1 when the slot is empty; the coordinate arrays
     * below use the same slot index.
     */
    private final int[] pointerIds = new int[2];
    private final float[] prevX = new float[2];
    private final float[] prevY = new float[2];
    private final float[] currX = new float[2];
    private final float[] currY = new float[2];

    private Listener listener = null;
    private boolean tracking;
    private int pointerCount;

    public MultiTouchDetector() {
        reset();
    }

    /**
     * Counts the pointers still down after this event. On UP or POINTER_UP the lifted one is not
     * counted, so POINTER_UP with 3 pointers gives 2.
     */
    private static int countActivePointers(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            pointerCount--;
        }
        return pointerCount;
    }

    private void updateCurrentPositions(MotionEvent event) {
        for (int i = 0; i < 2; i++) {
            // The lookup goes by id because a pointer's index can shift as other fingers lift. A
            // slot whose pointer is gone keeps its last position.
            int pointerIndex = event.findPointerIndex(pointerIds[i]);
            if (pointerIndex != -1) {
                currX[i] = event.getX(pointerIndex);
                currY[i] = event.getY(pointerIndex);
            }
        }
    }

    private void capturePointers(MotionEvent event) {
        pointerCount = 0;
        for (int i = 0; i < 2; i++) {
            int activePointerIndex = getActivePointerIndex(event, i);
            if (activePointerIndex == -1) {
                pointerIds[i] = -1;
                continue;
            }
            pointerIds[i] = event.getPointerId(activePointerIndex);
            // Previous and current start equal, so deltas start at 0, scale at 1 and rotation at
            // 0.
            prevX[i] = currX[i] = event.getX(activePointerIndex);
            prevY[i] = currY[i] = event.getY(activePointerIndex);
            pointerCount++;
        }
    }

    public static MultiTouchDetector create() {
        return new MultiTouchDetector();
    }

    private void startTracking() {
        if (!tracking) {
            if (listener != null) {
                listener.onStart(this);
            }
            tracking = true;
        }
    }

    private void stopTracking() {
        if (tracking) {
            tracking = false;
            if (listener != null) {
                listener.onEnd(this);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public float[] getPrevY() {
        return prevY;
    }

    public void reset() {
        tracking = false;
        pointerCount = 0;
        for (int i = 0; i < 2; i++) {
            pointerIds[i] = -1;
        }
    }

    /**
     * Ends the gesture and starts it again with previous set to current, so later values count
     * from here. Does nothing when no gesture is running, and the restart skips canStart.
     */
    public void settle() {
        if (!tracking) {
            return;
        }
        stopTracking();
        for (int i = 0; i < 2; i++) {
            prevX[i] = currX[i];
            prevY[i] = currY[i];
        }
        startTracking();
    }

    /**
     * Maps a slot number to an event index, stepping past the pointer being lifted. Example:
     * POINTER_UP with 2 pointers and the first one lifted (action index 0) maps slot 0 to index 1
     * and slot 1 to index 2. Index 2 is out of range, so that slot gets -1 and one pointer is
     * kept.
     */
    private int getActivePointerIndex(MotionEvent event, int pointerIndex) {
        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        int activePointerIndex = event.getActionIndex();
        // Skip the pointer that is being lifted
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                && pointerIndex >= activePointerIndex) {
            pointerIndex = pointerIndex + 1;
        }
        return pointerIndex >= pointerCount ? -1 : pointerIndex;
    }

    public float[] getCurrY() {
        return currY;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                countActivePointers(event);
                stopTracking();
                capturePointers(event);
                if (pointerCount >= 1 && canStart()) {
                    startTracking();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                countActivePointers(event);
                stopTracking();
                capturePointers(event);
                if (pointerCount >= 1 && canStart()) {
                    startTracking();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateCurrentPositions(event);
                if (!tracking) {
                    if (pointerCount > 0 && canStart()) {
                        startTracking();
                    }
                }
                if (tracking && listener != null) {
                    listener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Ending first gives the listener its onEnd; reset alone only clears the flag,
                // with no callback.
                stopTracking();
                reset();
                break;
        }
        return true;
    }

    public float[] getPrevX() {
        return prevX;
    }

    public float[] getCurrX() {
        return currX;
    }

    protected boolean canStart() {
        return true;
    }

    /**
     * Listener for {@link MultiTouchDetector} events.
     */
    public interface Listener {
        /**
         * Called when a gesture starts.
         *
         * @param detector detector object
         */
        void onStart(MultiTouchDetector detector);

        /**
         * Called when a gesture is updated.
         *
         * @param detector detector object
         */
        void onMove(MultiTouchDetector detector);

        /**
         * Called when a gesture has ended.
         *
         * @param detector detector object
         */
        void onEnd(MultiTouchDetector detector);
    }

}
