// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.LocaleString.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    public static final String DEFAULT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** Current language of the request, as kd.bos.lang.Lang gives it (zh_CN when unset). */
    private static String currentLang() {
        Object lang = kd.bos.lang.Lang.get();
        return lang == null ? DEFAULT_LANG : String.valueOf(lang);
    }

    @Override
    public String getLocaleValue() {
        String value = get(currentLang());
        if (value == null) {
            value = get(DEFAULT_LANG);
        }
        if (value == null) {
            for (String v : values()) {
                if (v != null) {
                    return v;
                }
            }
        }
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        put(currentLang(), value);
    }

    public LocaleString copy() {
        LocaleString c = new LocaleString();
        c.putAll(this);
        return c;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
