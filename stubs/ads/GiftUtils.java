// Stand-in for the rewarded-gift part of the ad network wrapper: no gift is ever active.
package ads;

public final class GiftUtils {
    public static boolean isGiftActive() {
        return false;
    }
}
