package toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastFactory {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast make(Context context, int resId, int duration) {
        return makeText(context, resId, duration);
    }

    public static Toast fromResource(Context context, int resId, int duration) {
        return makeText(context, resId, duration);
    }

    public static Toast fromText(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }
}
