package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language chosen in the language menu, kept in Prefs. getLocale = resolveLocale = a
 * reads it (the default while none is stored); c stores it.
 */
public class LocaleUtil {
    private static final String KEY = "AppLocaleKey";

    public static Locale getLocale(Context context, Locale def) {
        String tag = (String) Prefs.get(context, KEY, "");
        return TextUtils.isEmpty(tag) ? def : Locale.forLanguageTag(tag);
    }

    public static Locale resolveLocale(Context context, Locale def) {
        return getLocale(context, def);
    }

    public static Locale a(Context context, Locale def) {
        return getLocale(context, def);
    }

    public static void c(Context context, Locale locale) {
        Prefs.put(context, KEY, locale.toLanguageTag());
    }
}
