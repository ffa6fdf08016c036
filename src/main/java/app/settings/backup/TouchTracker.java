package app.settings.backup;

import android.view.MotionEvent;

import app.shades.listeners.GestureCallbackAdapter;

/**
 * Watches touches on the status strip while the panel is collapsed: a quick flick down opens the
 * panel, and a tap that did not move passes through to the window beneath.
 */
public final class TouchTracker {

    public interface Listener {
        void onFlick();

        void onTap(float x, float y);
    }

    public final int capacity;

    public final Listener listener;

    /**
     * The arrays hold up to 32 pointers regardless of capacity.
     */
    public final int[] ids = new int[32];
    public final float[] lastPositions = new float[32];
    public final long[] lastTimes = new long[32];

    public int threshold;

    public int count;
    public boolean locked;
    public boolean dirty;

    public TouchTracker(int flickThreshold, int capacity, GestureCallbackAdapter listener) {
        this.listener = listener;
        this.threshold = flickThreshold;
        this.capacity = capacity;
    }
    
    /**
     * Returns 1 only when position moved more than threshold past the stored start within 500 ms;
     * movement in the other direction never counts.
     */
    public int isFlick(int idx, long eventTime, float position) {
        float start = lastPositions[idx];
        long elapsed = eventTime - lastTimes[idx];
        boolean flickDownThreshold = position > start + this.threshold;
        boolean flickTimeThreshold = elapsed < 500L;
        return !flickDownThreshold || !flickTimeThreshold ? 0 : 1;
    }
    
    public int findPointer(int pointerId) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == pointerId) {
                return i;
            }
        }
        // When the table is full, or for id -1, nothing is registered and -1 is returned.
        if (count == 32 || pointerId == -1) {
            return -1;
        } else {
            // Unknown ids are appended, so the returned slot stays stable until count is reset.
            ids[count++] = pointerId;
            return count - 1;
        }
    }

    /**
     * Returns true once a flick has been reported for this gesture, so the rest of it is consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                count = 0;
                locked = false;
                dirty = false;
                // fall through: the first pointer is recorded like any other
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                int slot = findPointer(ev.getPointerId(index));
                if (slot >= 0) {
                    lastPositions[slot] = ev.getY(index);
                    lastTimes[slot] = ev.getEventTime();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (locked) break;
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    int slot = findPointer(ev.getPointerId(i));
                    if (slot < 0) continue;
                    float y = ev.getY(i);
                    if (isFlick(slot, ev.getEventTime(), y) == 1) {
                        locked = true;
                        listener.onFlick();
                        return true;
                    }
                    // Movement beyond the touch slop is no longer a tap.
                    if (Math.abs(y - lastPositions[slot]) > capacity) {
                        dirty = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!locked && !dirty) {
                    listener.onTap(ev.getRawX(), ev.getRawY());
                }
                count = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                count = 0;
                locked = false;
                break;
            default:
                break;
        }
        return locked;
    }
}
