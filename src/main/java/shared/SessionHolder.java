package shared;

import android.app.Activity;

public final class SessionHolder {
    public static Activity current;
}
