package app.settings.backup;

import app.shades.listeners.GestureCallbackAdapter;

public final class TouchTracker {
    
    public interface Listener {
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
}
