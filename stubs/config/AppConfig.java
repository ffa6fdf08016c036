// Stand-in for the premium helper library's (com.zipoapps) remote configuration: every parameter answers its default.
package config;

import java.util.HashMap;
import java.util.Map;

import rating.RatingFlow;

public final class AppConfig {
    public static final Param.BooleanParam RATE_DIALOG_ENABLED = new Param.BooleanParam("rate_us_enabled", false);
    public static final Param.EnumParam<RatingFlow.Mode> RATE_MODE = new Param.EnumParam<>("rate_us_mode", RatingFlow.Mode.VALIDATE_INTENT);
    public static final Param.StringParam PRIVACY_POLICY_URL = new Param.StringParam("privacy_url", "https://privacy.example/policy-pns");
    public static final Param.StringParam TERMS_URL = new Param.StringParam("terms_url", "");
    public static final Param.StringParam SUPPORT_EMAIL = new Param.StringParam("support_email", "");

    private final Map<String, Object> values = new HashMap<>();

    public Boolean getBoolean(Param.BooleanParam param) {
        return (Boolean) get(param);
    }

    public String getString(Param.StringParam param) {
        return (String) get(param);
    }

    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> E getEnum(Param.EnumParam<E> param) {
        return (E) get(param);
    }

    public <T> void set(Param<T> param, T value) {
        values.put(param.key, value);
    }

    private Object get(Param<?> param) {
        Object value = values.get(param.key);
        return value != null ? value : param.defaultValue;
    }

    public static class Param<T> {
        public final String key;
        public final T defaultValue;

        Param(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public static final class BooleanParam extends Param<Boolean> {
            BooleanParam(String key, Boolean defaultValue) {
                super(key, defaultValue);
            }
        }

        public static final class StringParam extends Param<String> {
            StringParam(String key, String defaultValue) {
                super(key, defaultValue);
            }
        }

        public static final class EnumParam<E extends Enum<E>> extends Param<E> {
            EnumParam(String key, E defaultValue) {
                super(key, defaultValue);
            }
        }
    }
}
