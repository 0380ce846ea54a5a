/*
 * Turns stored location values into display text through one process-wide instance. A country code
 * is looked up in a table of ISO codes to localized names, which is built on first use and can be
 * rebuilt; a value that is not a known code falls through unchanged apart from trimming. Province
 * and city are only trimmed.
 */
package com.weltatra.yizhiliao.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Names for a user's location. The country may come as an ISO code, shown as the country's name in
 * the current language; province and city are stored by the server as the names the app reported
 * from the geocoder (see MainActivity.reportLocation), so they are shown as they are.
 */
public class LocationManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final LocationManager instance = new LocationManager();
    private final Map<String, String> countryNames = new HashMap<>();

    public static LocationManager getInstance() {
        return instance;
    }

    /** Builds the code-to-name table of the countries in the current language. */
    public synchronized void readProvinceData() {
        // Clearing first means a rebuild, for example after the language changes, replaces every
        // name.
        countryNames.clear();
        for (String code : Locale.getISOCountries()) {
            // A locale with an empty language and only a country gives that country's name in the
            // default locale.
            countryNames.put(code, new Locale("", code).getDisplayCountry());
        }
    }

    public synchronized String getCountry(String country) {
        if (TextUtils.isEmpty(country)) {
            return null;
        }
        // Lazy build: the first lookup pays for reading all ISO codes.
        if (countryNames.isEmpty()) {
            readProvinceData();
        }
        // For example " us " becomes "US" and maps to its localized name. "Shanghai" is not a
        // code, so it comes back as "Shanghai".
        String name = countryNames.get(country.trim().toUpperCase(Locale.US));
        return name != null ? name : country.trim();
    }

    public String getProvince(String province) {
        return TextUtils.isEmpty(province) ? null : province.trim();
    }

    /**
     * An empty city gives "" rather than null, unlike getProvince.
     */
    public String getCity(String province, String city) {
        return TextUtils.isEmpty(city) ? "" : city.trim();
    }
}
