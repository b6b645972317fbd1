package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Process-wide holder of the default configuration and of the per-region configurations read from
 * asset property files. Get it with getInstance and call loadConfigs before reading any values.
 */
public class AssetPropertyReader {

    private static AssetPropertyReader instance = null;

    private Properties config = new Properties();
    private ArrayList regionConfigs = new ArrayList();

    private String filePattern = "";
    private String configFile = "";

    /**
     * Returns a display name for the region of the given asset file. A two-letter region is
     * treated as an ISO country code. Any other region is looked up as the string resource named
     * by region_string, then falls back to the raw region value, then to an empty string. Also
     * returns an empty string when the file cannot be loaded.
     */
    public String getCountryName(Context context, String fileName, String language)
    {
        String countryname = "";
        Properties properties = loadProperties(context.getAssets(), fileName);
        if (properties != null) {
            String region = properties.getProperty("region");
            if (region.length() == 2) {
                // We have ISO country code
                countryname = new Locale(language, region).getDisplayCountry();
            } else {
                synchronized (this) {
                    // We try to use the internal string.
                    countryname = properties.getProperty("region_string");
                    try {
                        String packageName = context.getPackageName();
                        // getIdentifier returns 0 when no resource has that name. getString(0)
                        // then throws, and the catch below absorbs it, so countryname keeps the
                        // region_string value.
                        int configurationsId = context.getResources().getIdentifier(countryname, "string", packageName);
                        countryname = context.getString(configurationsId);
                    } catch (Exception ex) {
                        // Ignore
                    }

                    if (countryname == null) {
                        // If cannot find string from strings.xml then we use hard coded
                        countryname = properties.getProperty("region");
                    }

                    if (countryname == null) {
                        countryname = "";
                    }
                }
            }
        }

        return countryname;
    }

    private AssetPropertyReader() {
        if (config == null) {
            config = new Properties();
        } else {
            config.clear();
        }
    }

    /**
     * Lazily created singleton. Synchronized on the class so concurrent first calls share one
     * instance.
     */
    public synchronized static AssetPropertyReader getInstance() {
        if (instance == null) {
            instance = new AssetPropertyReader();
        }
        return instance;
    }

    /**
     * config becomes null when loadConfigs fails to load the default file, hence the null checks
     * here and in the getters below.
     */
    public synchronized String getApiUrl() {
        if (config != null) {
            return config.getProperty("api_url");
        }
        return "";
    }

    public synchronized Properties getConfig() {
        if (config == null) {
            return new Properties();
        } else {
            return config;
        }
    }

    public synchronized String getPhonePrefix() {
        if (config != null) {
            return config.getProperty("phone_prefix");
        }
        return "";
    }

    /**
     * Find configuration for the given region or country code. Returns the default
     * configuration if nothing matches.
     */
    public synchronized Properties findConfigForRegion(String region) {

        if (region == null) {
            // Null refers to the default properties.
            return config;
        }

        // Try to find given region from the configs. If not found then return
        // the default config
        Iterator iter = regionConfigs.iterator();
        // Configurations are checked in the order the asset listing returned them. The first one
        // whose region equals the argument, or whose countries list contains it, wins.
        while (iter.hasNext()) {
            Properties configurations = (Properties)iter.next();
            String property = configurations.getProperty("region");
            if (property != null && property.equals(region)) {
                return configurations;
            }
            // Check if we have country code as part of the 'countries' use that to match
            String countrystring = configurations.getProperty("countries");
            if (countrystring != null) {
                // Entries are compared exactly, without trimming, so "FI,SE" matches "SE" but "FI,
                // SE" does not.
                String[] countries = countrystring.split(",");
                for (String country : countries) {
                    if (country.equals(region)) {
                        // Found match countrycode
                        return configurations;
                    }
                }
            } else {
                Log.e("AssetsPropertyReader", "NO countrystring for property : " + configurations.getProperty("description"));
            }
        }


        return config;
    }

    /**
     * Returns the live list, not a copy, and without taking the lock, so callers see later reloads
     * and must not modify it.
     */
    public ArrayList getRegionConfigs() {
        return regionConfigs;
    }

    /**
     * Loads property from given configFile. It also loads property files matching
     * given pattern. Does nothing if the same files were already loaded.
     * Call this method before use the reader.
     *
     * @param assetManager asset manager
     * @param filePattern pattern to search for region specific configurations.
     * @param configFile File to read as default configurations.
     */
    public synchronized void loadConfigs(AssetManager assetManager, String filePattern, String configFile) {

        // We process all property files and create Properties instance for each file.

        if (!this.configFile.equals(configFile) || !this.filePattern.equals(filePattern)) {
            // A reload happens only when the file name or the pattern changed. Identical arguments
            // keep the existing configurations.
            if (config != null) {
                config.clear();
            }
            regionConfigs.clear();

            this.configFile = configFile;
            this.filePattern = filePattern;

            config = new Properties();

            // Regular expression to match all files.
            String regex = filePattern.replaceAll("\\*\\*", ".*");

            // Only "**" is translated, to ".*". Other characters reach the regex unchanged, so a
            // "." in the pattern matches any character. matches() needs the whole file name to
            // fit: "region_**.properties" matches "region_fi.properties".
            String[] filelist;
            try {
                // Iterate all propert files and store values into new Properties
                // instance. All instances will be stored into regionConfigs

                filelist = assetManager.list("");

                // Only the asset root is listed, so files in subfolders are never considered.
                for (String filename : filelist) {
                    if (filename.matches(regex)) {
                        Properties current = loadProperties(assetManager, filename);
                        if (current != null) {
                            String region = current.getProperty("region");
                            // Files without a region property stay out of regionConfigs, so
                            // findConfigForRegion can never return them.
                            if (region != null) {
                                regionConfigs.add(current);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A listing failure leaves regionConfigs empty, but the default file below is
                // still loaded. A failed load of that file leaves config null.
                e.printStackTrace();
            }

            // Load base configs from configfile
            config = loadProperties(assetManager, configFile);
        }
    }

    /**
     * Returns null when the file name or asset manager is null or reading fails. shop_id,
     * shop_password and api_url are stored rot13-rotated and are rotated back here. Each loaded
     * set also gets a filename property naming its asset, which replaces any value from the file.
     */
    public Properties loadProperties(AssetManager assetManager, String filename) {

        Properties properties = null;

        if (filename != null && assetManager != null) {

            try {
                InputStream inputStream = assetManager.open(filename);
                if (inputStream != null) {
                    try {
                    Properties loaded = new Properties();
                    loaded.load(inputStream);
                    // Get and convert each string for properties.
                    String shopId = loaded.getProperty("shop_id");
                    String password = loaded.getProperty("shop_password");
                    String apiUrl = loaded.getProperty("api_url");

                    apiUrl = rot13(apiUrl);
                    shopId = rot13(shopId);
                    password = rot13(password);

                    // Replace values
                    loaded.setProperty("shop_id", shopId);
                    loaded.setProperty("shop_password", password);
                    loaded.setProperty("api_url", apiUrl);

                    loaded.setProperty("filename", filename);

                    properties = loaded;
                    } finally {
                        inputStream.close();
                    }
                }

            } catch (IOException e) {
                Log.e("AssetsPropertyReader", "IOException when loading file. " + filename);
            } catch (Exception e) {
                Log.e("AssetsPropertyReader", "Error loading properties", e);
            }
        }
        return properties;
    }

    public void logProperties(Properties properties) {
        if (properties == null) {
            return;
        }
        String version = properties.getProperty("version");
        String description = properties.getProperty("description");
        String url = properties.getProperty("api_url");
        String shop_id = properties.getProperty("shop_id");
    }

    /**
     * Shifts ASCII letters 13 places within their case and leaves every other character unchanged,
     * so applying it twice restores the input: "Abz" becomes "Nom", and "Nom" becomes "Abz" again.
     */
    public String rot13(String input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if       (c >= 'a' && c <= 'm') c += 13;
            else if  (c >= 'A' && c <= 'M') c += 13;
            else if  (c >= 'n' && c <= 'z') c -= 13;
            else if  (c >= 'N' && c <= 'Z') c -= 13;
            sb.append(c);
        }
        return sb.toString();
    }

}
