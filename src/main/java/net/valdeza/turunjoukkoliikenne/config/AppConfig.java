package net.valdeza.turunjoukkoliikenne.config;

import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;

import java.util.ArrayList;

/**
 * Feature switches and lists of the app, read from the region configuration
 * (AssetPropertyReader): a switch is on when its key is "true", a list is the comma-separated
 * value of its key, whole numbers as Integer and other items as String. A missing key is off /
 * an empty list.
 */
public final class AppConfig {

    private static AppConfig instance;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isEnabled(String key) {
        return Boolean.parseBoolean(AssetPropertyReader.getInstance().getConfig().getProperty(key, "false").trim());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ArrayList getList(String key) {
        ArrayList list = new ArrayList();
        String value = AssetPropertyReader.getInstance().getConfig().getProperty(key, "");
        for (String item : value.split(",")) {
            String trimmed = item.trim();
            if (trimmed.matches("-?\\d+")) {
                list.add(Integer.valueOf(trimmed));
            } else if (!trimmed.isEmpty()) {
                list.add(trimmed);
            }
        }
        return list;
    }
}
