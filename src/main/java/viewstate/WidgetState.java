package viewstate;

/**
 * Where one child of a TransitionLayout sits in a layout state: its position, laid-out size, the
 * size it is measured with, alpha, scale and whether it is gone.
 */
public final class WidgetState {
    public float x;
    public float y;
    public int width;
    public int height;
    public int measureWidth;
    public int measureHeight;
    public float alpha;
    public float scale;
    public boolean gone;

    /**
     * Every value at its default (origin, no size, opaque, unscaled, shown); the flags are the
     * mask of defaulted values, always all of them.
     */
    public WidgetState(int defaults) {
        this(0.0f, 0.0f, 0, 0, 0, 0, 1.0f, 1.0f, false);
    }

    public WidgetState(float x, float y, int width, int height, int measureWidth, int measureHeight, float alpha, float scale, boolean gone) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.measureWidth = measureWidth;
        this.measureHeight = measureHeight;
        this.alpha = alpha;
        this.scale = scale;
        this.gone = gone;
    }
}
