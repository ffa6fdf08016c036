package bluetooth;

import java.text.NumberFormat;

public final class PercentFormatter {
    /**
     * 0 to 100 as a percentage in the current locale, e.g. "80%".
     */
    public static String format(int percent) {
        return NumberFormat.getPercentInstance().format(percent / 100.0);
    }
}
