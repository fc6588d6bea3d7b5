/*
 * Holds localized UI strings taken from the top-level keys of a YAML file and returns them by key,
 * falling back to a visible "Missing UI Key" text.
 */
package com.MT.xxxtrigger50xxx;

import java.util.HashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class LocaleUtil {
    private static HashMap<String,String> ui_values = new HashMap<>();

    public static void loadLocale(YamlConfiguration ui_config) {
        for (String key : ui_config.getKeys(false)) {
            String value = ui_config.getString(key);
            // Keys whose value is not a string are skipped.
            if (value != null) {
                ui_values.put(key,value);
            }
        }
    }

    public static String uiText(String key) {
        return ui_values.getOrDefault(key,"Missing UI Key - " + key);
    }
}
