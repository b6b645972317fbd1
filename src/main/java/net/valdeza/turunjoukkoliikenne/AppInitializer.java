package net.valdeza.turunjoukkoliikenne;

import android.app.Application;
import android.content.Context;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.NetworkUtils;

/**
 * The app's Application class. Before any screen opens it reads the configurations from the
 * assets and sets up the network state and the payment manager, then applies the language the user chose earlier. It
 * also holds the locale calls that the screens share.
 */
public class AppInitializer extends Application {

    /**
     * Region configurations in the asset root, such as region_fi.properties. AssetPropertyReader
     * turns "**" into ".*".
     */
    static final String REGION_FILE_PATTERN = "region_**.properties";

    static final String CONFIG_FILE = "default.properties";

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkUtils.init(this);
        AssetPropertyReader.getInstance().loadConfigs(getAssets(), REGION_FILE_PATTERN, CONFIG_FILE);
        // A null list keeps the payment manager's own languages.
        PaymentManager.getInstance().init(this, getPackageName(), null);
        applyLanguageIfChanged(this, PaymentManager.getInstance().getLanguage());
    }

    /**
     * Applies the language unless it is empty or already the app's language.
     */
    public static void applyLanguageIfChanged(Context context, String language) {
        if (language != null && !language.isEmpty() && !language.equals(LocaleHelper.getLanguage())) {
            setLanguage(context, language);
        }
    }

    /**
     * Makes the language the app's language: screens created after this call use it, and it is
     * stored so that the next start keeps it.
     */
    public static void setLanguage(Context context, String language) {
        PaymentManager.getInstance().getSettingsStore().setLanguage(language);
        LocaleHelper.wrapContextWithLocale(context, language);
    }

    /**
     * The user's choice of language in the settings.
     */
    public static void setLocale(Context context, String language) {
        setLanguage(context, language);
    }
}
