/*
 * Shows a carrier label built from per-SIM state messages, carrier names and airplane-mode status.
 * While listening, SIM-state, service-state and airplane-mode broadcasts and subscription changes
 * each rebuild the whole text through updateCarrierText. That method gathers SIM entries from
 * active subscriptions, or from the default TelephonyManager as a fallback, and maps each SIM
 * state to a message. It joins the messages with " | ", adds card I/O error notes recorded per
 * slot, and replaces everything with the airplane message when airplane mode is on and no ready
 * SIM has data service. A non-empty custom name from default shared preferences is shown instead,
 * and listening then never starts.
 */
package com.welvelia.shades.panel.qs;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welvelia.ons.R;
import app.settings.backup.ResourceLookup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint("AppCompatCustomView")
public class CarrierText extends TextView {
    /**
     * Reflected non-public methods, looked up once and cached for all instances.
     */
    private static Method subIdMethod = null, slotIdMethod = null;
    private final BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch(action) {
                case "android.intent.action.SIM_STATE_CHANGED":
                    if (intent.getBooleanExtra("rebroadcastOnUnlock", false)) {
                        // Don't bother updating if this is just rebroadcasting a received UNLOCK
                        return;
                    }
                    String simState = intent.getStringExtra("ss");
                    // The slot defaults to 0 when the extra is missing. The flag is set for a card
                    // I/O error and cleared for any other state in that slot.
                    int slot = intent.getIntExtra("slot", 0);
                    simCardError[slot] = "CARD_IO_ERROR".equals(simState);
                    // $FALL_THROUGH

                default:
                    // Every other action, and each SIM change once its error flag is recorded,
                    // rebuilds the whole text.
                    updateCarrierText();
            }
        }
    };
    private final SubscriptionManager.OnSubscriptionsChangedListener subscriptionsListener;
    /**
     * Appended when no SIM is usable; taken from the system resource when it can be read,
     * otherwise from the English fallback.
     */
    private final String emergencyCallsOnlyText;
    private final TelephonyManager telephonyManager;
    private final boolean voiceCapable;
    /**
     * One card I/O error flag per phone slot, indexed by the slot extra of SIM-state broadcasts.
     */
    private final boolean[] simCardError;
    private final WifiManager wifiManager;
    private boolean listening;

    @SuppressLint("NewApi")
    public CarrierText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Voice capability is assumed when the system resource cannot be read.
        boolean v = true;
        try {
            v = ResourceLookup.getSystemBoolean("config_voice_capable");
        } catch (Throwable ignored) {
        }

        voiceCapable = v;

        String e = "Emergency calls only";
        try {
            e = ResourceLookup.getSystemString("emergency_calls_only");
        } catch (Throwable ignored) {
        }

        emergencyCallsOnlyText = e;

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The array size comes from the device's phone count when the view is built.
        simCardError = new boolean[telephonyManager.getPhoneCount()];

        // TextView only scrolls a marquee while selected, which the marquee set in
        // onVisibilityChanged needs.
        setSelected(true);

        // Subscription callbacks are used only above Lollipop; otherwise the listener is null and
        // setListening skips it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            subscriptionsListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
                @Override
                public void onSubscriptionsChanged() {
                    updateCarrierText();
                }
            };
        } else {
            subscriptionsListener = null;
        }
    }

    /**
     * Adds " | " only when both parts are non-empty: ("A", "B") gives "A | B", ("A", null) gives
     * "A", and (null, "") gives "".
     */
    private static CharSequence joinNonEmpty(CharSequence text1, CharSequence text2) {
        boolean nonEmpty1 = !TextUtils.isEmpty(text1);
        boolean nonEmpty2 = !TextUtils.isEmpty(text2);
        if (nonEmpty1 && nonEmpty2) {
            return text1 + " | " + text2;
        } else if (nonEmpty1) {
            return text1;
        } else if (nonEmpty2) {
            return text2;
        } else {
            return "";
        }
    }

    /**
     * Null means the SIM adds nothing and does not count as present. An empty string counts it as
     * present but shows nothing. Lock and error states show their message, with the SIM name
     * appended when voice capable.
     */
    private CharSequence getSimStateMessage(int simState, CharSequence simName) {
        int actualSimState = simState;
        // A missing DEVICE_PROVISIONED setting reads as 0, which counts as unprovisioned.
        boolean isProvisioned = Settings.Global.getInt(
                getContext().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
        // Before setup completes, absent and permanently disabled SIMs take the case for the fixed
        // state value below instead of their own cases.
        if ((!isProvisioned) && (actualSimState == TelephonyManager.SIM_STATE_ABSENT
                || actualSimState == TelephonyManager.SIM_STATE_PERM_DISABLED)) {
            actualSimState = 4;
        }

        switch (actualSimState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return null;  // We don't display SIM in the absent state
            case 8: // TelephonyManager.SIM_STATE_CARD_IO_ERROR:
                return appendIfVoiceCapable(getContext().getText(R.string.keyguard_sim_error_message_short), simName);
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return appendIfVoiceCapable(getContext().getText(R.string.keyguard_sim_puk_locked_message), simName);
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return appendIfVoiceCapable(getContext().getText(R.string.keyguard_sim_locked_message), simName);
            case TelephonyManager.SIM_STATE_READY:
                return simName;
            case 7: // TelephonyManager.SIM_STATE_PERM_DISABLED:
                return appendIfVoiceCapable(getContext().getText(R.string.keyguard_permanent_disabled_sim_message_short), simName);
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return appendIfVoiceCapable(mContext.getText(R.string.keyguard_network_locked_message), simName);
            case TelephonyManager.SIM_STATE_NOT_READY:
                return "";
            default:
                return null;
        }
    }

    /**
     * Calls SubscriptionManager's non-public static getSlotId through reflection; on any failure,
     * the subscription id itself is returned as the slot.
     */
    @SuppressLint("NewApi")
    private static int getSlotIdOf(int subId) {
        try {
            if (slotIdMethod == null) {
                slotIdMethod = SubscriptionManager.class.getDeclaredMethod("getSlotId", int.class);
                slotIdMethod.setAccessible(true);
            }
            return (int) slotIdMethod.invoke(null, subId);
        } catch (Throwable ignored) {
        }
        return subId;
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private static int getSubIdOf(TelephonyManager manager) {
        try {
            if (subIdMethod == null) {
                subIdMethod = manager.getClass().getDeclaredMethod("getSubId");
                subIdMethod.setAccessible(true);
            }
            return (int) subIdMethod.invoke(manager);
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Without voice capability, the appended text is dropped and only the base message is shown.
     */
    private CharSequence appendIfVoiceCapable(CharSequence base, CharSequence textToAppend) {
        if (voiceCapable) {
            return joinNonEmpty(base, textToAppend);
        } else {
            return base;
        }
    }

    private String getAirplaneModeMessage() {
        return getContext().getString(R.string.status_bar_airplane);
    }

    private String getMissingSimMessage() {
        return getContext().getString(R.string.keyguard_missing_sim_message_short);
    }

    @SuppressLint("NewApi")
    private List<SimInfo> getSimInfoList() {
        // Uses active subscriptions when the API level allows and READ_PHONE_STATE is granted.
        // Otherwise, or if that list is null, it adds at most one entry from the default
        // TelephonyManager when its SIM is not absent. An empty result means no SIM was found.
        List<SimInfo> result = new ArrayList<>();
        List<SubscriptionInfo> subInfoList =
                Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED ?
                        ((SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                                .getActiveSubscriptionInfoList() : null;
        if (subInfoList != null) {
            for (SubscriptionInfo subInfo : subInfoList) {
                result.add(new SimInfo(subInfo.getSubscriptionId(), subInfo.getSimSlotIndex(), subInfo.getCarrierName()));
            }
        } else {
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                // SIM not absent, fall back to the default subscription
                int subId = getSubIdOf(telephonyManager);
                // getSlotIndex exists from API 26; older releases use the reflective lookup.
                int slotId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getSlotIndex() : getSlotIdOf(subId);
                result.add(new SimInfo(subId, slotId, telephonyManager.getNetworkOperatorName()));
            }
        }

        return result;
    }

    /**
     * Adds the card error message for each flagged slot: slot 0's goes before the text, later
     * slots' go after. With flags [true, true] and "Carrier", the result is "Err | Carrier | Err".
     * With no SIM present, the first flagged slot returns the error plus the emergency text and
     * drops simSpn.
     */
    private CharSequence buildSimSpnText(CharSequence simSpn, boolean noSims) {
        // Built with an empty name, so the result is the bare error text whether or not the device
        // is voice capable.
        CharSequence simErrorMessage = getSimStateMessage(TelephonyManager.SIM_STATE_CARD_IO_ERROR, "");
        for (int i = 0; i < simCardError.length; i++) {
            if (simCardError[i]) {
                if (noSims) {
                    return joinNonEmpty(simErrorMessage, emergencyCallsOnlyText);
                } else {
                    if (i == 0) {
                        simSpn = joinNonEmpty(simErrorMessage, simSpn);
                    } else {
                        simSpn = joinNonEmpty(simSpn, simErrorMessage);
                    }
                }
            }
        }
        return simSpn;
    }

    @SuppressLint("NewApi")
    protected void updateCarrierText() {
        // Starts true and is cleared by any SIM whose state message is not null.
        boolean allSimsMissing = true;
        boolean anySimReadyAndInService = false;
        CharSequence displayText = null;
        List<SimInfo> simInfos = getSimInfoList();

        final int N = simInfos.size();
        for (int i = 0; i < N; i++) {
            // The SIM state is read by slot index, not by subscription id.
            int simState = telephonyManager.getSimState(simInfos.get(i).slotIndex);
            CharSequence carrier = simInfos.get(i).carrierName;
            CharSequence netPlmn = getSimStateMessage(simState, carrier);

            if (netPlmn != null) {
                allSimsMissing = false;
                displayText = joinNonEmpty(displayText, netPlmn);
            }
            // Data service is only checked with more than one SIM. With a single SIM this flag
            // stays false, so airplane mode alone decides.
            if (simState == TelephonyManager.SIM_STATE_READY && N > 1) {
                ServiceState ss = null;
                try {
                    // Any exception here is ignored, and the SIM then counts as out of service.
                    ss = telephonyManager.getServiceStateForSubscriber(simInfos.get(i).subscriptionId);
                } catch (Throwable ignored) {
                }
                if (ss != null
                        && ss.getDataRegState() == ServiceState.STATE_IN_SERVICE
                        && (ss.getRilDataRadioTechnology() != 18
                        || (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null
                        && wifiManager.getConnectionInfo().getBSSID() != null))) {
                    // IWLAN (18) only counts while wifi is connected
                    anySimReadyAndInService = true;
                }
            }
        }

        // If SIMs were listed but none produced a message, show the missing-SIM message with the
        // first carrier's name.
        if (allSimsMissing) {
            if (N != 0) {
                // Use the carrier name of the first subscription
                displayText = appendIfVoiceCapable(getMissingSimMessage(),
                        simInfos.get(0).carrierName);
            } else {
                // No subscriptions: read spn/plmn from the sticky broadcast if there is one
                CharSequence text = emergencyCallsOnlyText;
                // Registering a null receiver only returns the last sticky broadcast for this
                // action, or null if there is none.
                Intent i = getContext().registerReceiver(null,
                        new IntentFilter("android.provider.Telephony.SPN_STRINGS_UPDATED"));
                if (i != null) {
                    String spn = "";
                    if (i.getBooleanExtra("showSpn", false)) {
                        spn = i.getStringExtra("spn");
                    }
                    String plmn = "";
                    if (i.getBooleanExtra("showPlmn", false)) {
                        plmn = i.getStringExtra("plmn");
                    }
                    // Equal values show once: spn "X" and plmn "X" give "X", while different
                    // values give "plmn | spn". If both are hidden, the two empty strings are
                    // equal and the text is empty, so only the missing-SIM message remains.
                    if (Objects.equals(plmn, spn)) {
                        text = plmn;
                    } else {
                        text = joinNonEmpty(plmn, spn);
                    }
                }
                displayText = appendIfVoiceCapable(getMissingSimMessage(), text);
            }
        }

        CharSequence text = buildSimSpnText(displayText, allSimsMissing);
        // When airplane mode is on, the airplane message replaces everything unless a ready SIM
        // was found in data service.
        boolean airplaneMode = !anySimReadyAndInService && QSStatusIconsHolder.isAirplaneModeOn(mContext);
        if (airplaneMode) {
            text = getAirplaneModeMessage();
        }
        updateCarrierStatus(allSimsMissing);
        setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops broadcasts and subscription callbacks once the view leaves the window.
        setListening(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A non-empty custom name is shown as it is and listening never starts, so the text stays
        // fixed.
        String custom = PreferenceManager.getDefaultSharedPreferences(mContext).getString("custom_carrier_name","");
        if (!custom.isEmpty()) {
            setText(custom);
        } else {
            setListening(true);
        }
    }

    private void updateCarrierStatus(boolean allSimsMissing) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visible text scrolls as a marquee; hidden text is simply cut at the end.
        if (visibility == VISIBLE) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @SuppressLint("NewApi")
    public void setListening(boolean listening) {
        // Calls that repeat the current state return early, so receivers are registered at most
        // once.
        if (this.listening == listening) return;
        this.listening = listening;

        if (listening) {
            // Without mobile network support, the text is cleared and nothing is registered,
            // although listening is still recorded as true.
            if (!ConnectivityManager.from(mContext).isNetworkSupported(ConnectivityManager.TYPE_MOBILE)) {
                setText("");
                return;
            }
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            filter.addAction("android.intent.action.SERVICE_STATE");
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // Each of these three actions reaches simStateReceiver, which rebuilds the text.
            mContext.registerReceiver(simStateReceiver, filter);
            if (subscriptionsListener != null) {
                SubscriptionManager subscriptionManager = (SubscriptionManager)
                        mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                try {
                    // Registration failures are ignored; the text then updates from broadcasts
                    // only.
                    subscriptionManager.addOnSubscriptionsChangedListener(subscriptionsListener);
                } catch (Throwable ignored) {
                }
            }

        } else {
            try {
                // Unregistering a receiver that was never registered throws, and that is caught
                // here.
                mContext.unregisterReceiver(simStateReceiver);
            } catch (Throwable ignored) {

            }
            if (subscriptionsListener != null) {
                SubscriptionManager subscriptionManager = (SubscriptionManager)
                        mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                try {
                    subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionsListener);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * One SIM's subscription id, slot index and carrier name; the slot may come from the
     * reflective fallback.
     */
    private static final class SimInfo {
        private final int subscriptionId;
        private final int slotIndex;
        private final CharSequence carrierName;

        private SimInfo(int subscriptionId, int slotIndex, CharSequence carrierName) {
            this.subscriptionId = subscriptionId;
            this.slotIndex = slotIndex;
            this.carrierName = carrierName;
        }
    }
}
