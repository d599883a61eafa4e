/*
 * Parses the colour section of the config. The "drawerStyle" object and both of its colour strings
 * are required, so a missing key throws JSONException from the constructor.
 */
package org.roam.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The browser's colours, read from its JSON config ("drawerStyle").
 */
public class ThemeConfig {

    public final DrawerStyleBean drawerStyle;

    public ThemeConfig(JSONObject json) throws JSONException {
        drawerStyle = new DrawerStyleBean(json.getJSONObject("drawerStyle"));
    }

    /**
     * Drawer row colours as #RRGGBB strings.
     */
    public static class DrawerStyleBean {

        public final String itemIconTint;
        public final String itemTextColor;

        public DrawerStyleBean(JSONObject json) throws JSONException {
            // Kept as raw strings; MainActivity parses the icon tint with Color.parseColor.
            itemIconTint = json.getString("itemIconTint");
            itemTextColor = json.getString("itemTextColor");
        }

        public String getItemIconTint() {
            return itemIconTint;
        }

        public String getItemTextColor() {
            return itemTextColor;
        }
    }
}
