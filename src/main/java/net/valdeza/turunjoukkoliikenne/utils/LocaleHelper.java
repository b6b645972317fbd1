/*
 * Keeps the last requested language in a static field and applies it to contexts: the default
 * Locale, the resources' current configuration and a new configuration context all switch to it.
 * wrapContext reuses the stored language, and an empty language returns the context unchanged.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleHelper {

    static String language =  "";

    public static Context wrapContext(Context context) {
       return wrapContextWithLocale(context, language);
    }

    public static Context wrapContextWithLocale(Context context, String language) {
        if (language.isEmpty()) {
            // Do not change language
            return context;
        }

        // Save new language
        LocaleHelper.language = language;

        // Do all the language changes
        try {
            // Do the language change
            Locale locale = new Locale(language);
            // Changes the process-wide default Locale, not just this context.
            Locale.setDefault(locale);
            Resources resources = context.getResources();

            DisplayMetrics dm = resources.getDisplayMetrics();
            android.content.res.Configuration conf = resources.getConfiguration();
            android.content.res.Configuration sysConf = new android.content.res.Configuration(resources.getConfiguration());

            conf.locale = locale;
            sysConf.setLocale(locale);

            resources.updateConfiguration(conf, dm);

            // If any earlier step throws, this line is skipped and the original context is
            // returned, although the language has already been stored.
            context = context.createConfigurationContext(sysConf);
        } catch (Exception ex) {
            // Ignore
            String error = ex.getLocalizedMessage();
        }

        return context;
    }

    public static String getLanguage() {
        return language;
    }
}
