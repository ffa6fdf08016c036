package viewstate;

import java.util.LinkedHashMap;

/**
 * One layout state of a TransitionLayout: its own size and a WidgetState per child view id.
 */
public final class TransitionViewState {
    public final LinkedHashMap<Integer, WidgetState> widgetStates = new LinkedHashMap<>();
    public int width;
    public int height;
}
