/*
 * Builds the short mobile-data labels for network types and the 5G labels chosen from NR state.
 * updateConfig fills defaultLabels, keyed by network type, from fixed values or from system UI
 * resources and, from API 29, carrier config. It then passes the carrier's 5G icon string to
 * parseConfig, which fills nameByType. labelFor reads a ServiceState's NR state by reflection and
 * picks a label from nameByType.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.telephony.CarrierConfigManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.Method;

public final class NetworkTypeLabels
{

    /**
     * Label per network-type key, cleared and rebuilt on every updateConfig call.
     */
    public final SparseArray<String> defaultLabels = new SparseArray<>();
    /**
     * Fallback label, G normally or 3G when showMin3g is set.
     */
    public String genericLabel;
    public ServiceState cachedState;
    public ServiceState cachedStateAlt;
    public Method nrStateMethod;
    public Method nrRangeMethod;
    /**
     * 5G labels keyed 1 to 4 for connected_mmwave, connected, not_restricted and restricted;
     * created on first parseConfig on API 29 and later.
     */
    public SparseArray<String> nameByType;

    public NetworkTypeLabels()
    {
    }

    /**
     * Does nothing below API 29. An empty string falls back to a default in which mmwave shows
     * 5G⁺, connected shows 5G and both restricted states get no entry.
     */
    public final void parseConfig(String s)
    {
        if (Build.VERSION.SDK_INT >= 29)
        {
            if (TextUtils.isEmpty(s))
            {
                s = "connected_mmwave:5GPlus,connected:5G,not_restricted:None,restricted:None";
            }
            if (!TextUtils.isEmpty(s))
            {
                if (nameByType == null)
                {
                    nameByType = new SparseArray<>();
                }
                // Cleared on each call so entries from an earlier config don't survive.
                nameByType.clear();
                String pairs[] = s.trim().split(",");
                int j = pairs.length;
                int i = 0;
                while (i < j) 
                {
                    // The pair is lower-cased before splitting, so keys match in any case; a pair
                    // without exactly one colon, such as "5g" or "a:b:c", is skipped. Example:
                    // "Connected:5G" becomes ["connected", "5g"], which stores "5G" under key 2.
                    String parts[] = pairs[i].trim().toLowerCase().split(":");
                    if (parts.length == 2)
                    {
                        String key = parts[0];
                        String value = parts[1];
                        // A value of none adds no entry, so labelFor returns null for that state.
                        if (!value.equals("none"))
                        {
                            int type;
                            if (key.equals("connected_mmwave"))
                            {
                                type = 1;
                            } else
                            if (key.equals("connected"))
                            {
                                type = 2;
                            } else
                            if (key.equals("not_restricted"))
                            {
                                type = 3;
                            } else
                            if (key.equals("restricted"))
                            {
                                type = 4;
                            } else
                            {
                                type = -1;
                            }
                            if (type >= 0)
                            {
                                String label;
                                // The value is already lower case, so equalsIgnoreCase is what
                                // lets "5gplus" match; any other value leaves the key unmapped.
                                if (value.equalsIgnoreCase("5GPlus"))
                                {
                                    label = "5G\u207A";
                                } else
                                if (value.equalsIgnoreCase("5G"))
                                {
                                    label = "5G";
                                } else
                                if (value.equalsIgnoreCase("None"))
                                {
                                    label = "";
                                } else
                                {
                                    label = null;
                                }
                                if (label != null)
                                {
                                    nameByType.put(type, label);
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Returns null when the state is null, the NR getter is missing or fails, or nameByType holds
     * no entry for the state.
     */
    public final String labelFor(ServiceState state)
    {
        if (state == null)
        {
            return null;
        }
        // The NR state getters are not public API, so they are looked up by reflection
        if (nrStateMethod == null)
        {
            // Retried on each call while nrStateMethod is null; if getNrState is missing it stays
            // null, the invoke below throws and null is returned.
            try
            {
                nrStateMethod = ServiceState.class.getMethod("getNrState");
                nrRangeMethod = ServiceState.class.getMethod("getNrFrequencyRange");
            }
            catch (NoSuchMethodException e)
            {
            }
        }
        int nrState;
        try
        {
            nrState = (Integer)nrStateMethod.invoke(state);
        }
        catch (Throwable e)
        {
            return null;
        }
        // State 3 pairs with the connected keys: range 4 prefers the mmwave entry (key 1),
        // otherwise or when that is absent it falls back to key 2. With the default config, state
        // 3 with range 4 gives "5G⁺" and with range 1 gives "5G".
        if (nrState == 3)
        {
            // Stays -1 when the range getter is missing or throws, which routes to the key 2
            // label.
            int range = -1;
            try
            {
                range = (Integer)nrRangeMethod.invoke(state);
            }
            catch (Throwable e)
            {
            }
            if (range == 4 && nameByType.indexOfKey(1) >= 0)
            {
                return nameByType.get(1);
            }
            if (nameByType.indexOfKey(2) >= 0)
            {
                return nameByType.get(2);
            }
        } else
        if (nrState == 2)
        {
            if (nameByType.indexOfKey(3) >= 0)
            {
                return nameByType.get(3);
            }
        } else
        if (nrState == 1 && nameByType.indexOfKey(4) >= 0)
        {
            return nameByType.get(4);
        }
        return null;
    }

    /**
     * Passing the context's own Resources selects a fixed label set. Any other Resources object is
     * queried for com.android.systemui boolean flags.
     */
    public final void updateConfig(Context context, Resources resources)
    {
        String hspaLabel = "3G";
        // Reference comparison: only that exact instance takes the fixed path. Its labels equal
        // what the flag path gives when every flag keeps its fallback value.
        if (resources == context.getResources())
        {
            defaultLabels.clear();
            defaultLabels.put(5, "3G");
            defaultLabels.put(6, "3G");
            defaultLabels.put(12, "3G");
            defaultLabels.put(14, "3G");
            defaultLabels.put(3, "3G");
            defaultLabels.put(0, "");
            defaultLabels.put(2, "E");
            defaultLabels.put(4, "1X");
            defaultLabels.put(7, "1X");
            genericLabel = "G";
            defaultLabels.put(8, "3G");
            defaultLabels.put(9, "3G");
            defaultLabels.put(10, "3G");
            defaultLabels.put(15, "3G");
            defaultLabels.put(13, "4G");
            defaultLabels.put(19, "4G\u207A");
            defaultLabels.put(18, "");
            defaultLabels.put(20, "5G");
            parseConfig("connected_mmwave:5GPlus,connected:5G,not_restricted:None,restricted:None");
            return;
        }
        String nrIconConfig = null;
        boolean show4gForLte = true;
        boolean hideLtePlus;
        // A resource that is not found makes getIdentifier return 0 and getBoolean throw; the
        // catch keeps the fallback.
        if (Build.VERSION.SDK_INT < 29)
        {
            try
            {
                show4gForLte = resources.getBoolean(resources.getIdentifier("config_show4GForLTE", "bool", "com.android.systemui"));
            }
            catch (Exception e)
            {
            }
            try
            {
                hideLtePlus = resources.getBoolean(resources.getIdentifier("config_hideLtePlus", "bool", "com.android.systemui"));
            }
            catch (Exception e)
            {
                hideLtePlus = false;
            }
        } else
        {
            // If the bundle can't be fetched, show4gForLte stays true, hideLtePlus false and
            // nrIconConfig null, so parseConfig uses its default.
            BaseBundle bundle = null;
            try
            {
                bundle = ((CarrierConfigManager)context.getSystemService("carrier_config")).getConfigForSubId(SubscriptionManager.getDefaultDataSubscriptionId());
            }
            catch (Exception e)
            {
            }
            if (bundle == null)
            {
                hideLtePlus = false;
            } else
            {
                show4gForLte = bundle.getBoolean("show_4g_for_lte_data_icon_bool", true);
                hideLtePlus = bundle.getBoolean("hide_lte_plus_data_icon_bool", false);
                nrIconConfig = bundle.getString("5g_icon_configuration_string");
            }
        }
        // These two flags come from resources at every API level.
        boolean showMin3g = false;
        try
        {
            showMin3g = resources.getBoolean(resources.getIdentifier("config_showMin3G", "bool", "com.android.systemui"));
        }
        catch (Exception e)
        {
        }
        boolean hspaDistinguishable = false;
        try
        {
            hspaDistinguishable = resources.getBoolean(resources.getIdentifier("config_hspa_data_distinguishable", "bool", "com.android.systemui"));
        }
        catch (Exception e)
        {
        }
        defaultLabels.clear();
        defaultLabels.put(5, "3G");
        defaultLabels.put(6, "3G");
        defaultLabels.put(12, "3G");
        defaultLabels.put(14, "3G");
        defaultLabels.put(3, "3G");
        // showMin3g raises the slower types and the generic label to 3G instead of blank, E, 1X or
        // G.
        if (!showMin3g)
        {
            defaultLabels.put(0, "");
            defaultLabels.put(2, "E");
            defaultLabels.put(4, "1X");
            defaultLabels.put(7, "1X");
            genericLabel = "G";
        } else
        {
            defaultLabels.put(0, "3G");
            defaultLabels.put(2, "3G");
            defaultLabels.put(4, "3G");
            defaultLabels.put(7, "3G");
            genericLabel = "3G";
        }
        // Keys 8, 9, 10 and 15 show H when this flag is set, else 3G.
        if (hspaDistinguishable)
        {
            hspaLabel = "H";
        }
        defaultLabels.put(8, hspaLabel);
        defaultLabels.put(9, hspaLabel);
        defaultLabels.put(10, hspaLabel);
        defaultLabels.put(15, hspaLabel);
        // Four outcomes for keys 13 and 19: true/false gives 4G and 4G⁺, true/true 4G and 4G,
        // false/false LTE and LTE⁺, false/true LTE and LTE.
        if (show4gForLte)
        {
            defaultLabels.put(13, "4G");
            defaultLabels.put(19, hideLtePlus ? "4G" : "4G\u207A");
        } else
        {
            defaultLabels.put(13, "LTE");
            defaultLabels.put(19, !hideLtePlus ? "LTE\u207A" : "LTE");
        }
        defaultLabels.put(18, "");
        defaultLabels.put(20, "5G");
        // Below API 29 nrIconConfig is null here and parseConfig returns at once, so nameByType is
        // left as it was.
        parseConfig(nrIconConfig);
    }
}
