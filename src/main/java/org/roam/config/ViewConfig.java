/*
 * Parses the page and drawer sections of the config into lists kept in JSON order. "urls" and
 * "drawer" are required and throw JSONException when absent, while every field of a row is
 * optional. MainActivity hands urls to the pager and shows each drawer group as one row with its
 * own list; a group's index is the parentIndex its clicks report.
 */
package org.roam.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's pages and drawer, read from its JSON config: "urls" lists the pages, "drawer"
 * lists the drawer's groups, each a list of rows.
 */
public class ViewConfig {

    public final List<String> urls = new ArrayList<>();
    public final List<List<ListBean>> drawer = new ArrayList<>();

    public ViewConfig(JSONObject json) throws JSONException {
        JSONArray urls = json.getJSONArray("urls");
        for (int i = 0; i < urls.length(); i++)
            this.urls.add(urls.getString(i));
        JSONArray groups = json.getJSONArray("drawer");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray group = groups.getJSONArray(i);
            List<ListBean> items = new ArrayList<>();
            for (int j = 0; j < group.length(); j++)
                items.add(new ListBean(group.getJSONObject(j)));
            drawer.add(items);
        }
    }

    /**
     * One drawer row: type 0 is a plain row, 1 a row with a switch showing checked.
     */
    public static class ListBean {

        public int type;
        public String icon;
        public String title;
        /**
         * Not final: the drawer switch flips it in place.
         */
        public boolean checked;

        /**
         * Absent keys give defaults: type 0, an empty title, checked false, and a null icon
         * because that fallback is passed explicitly.
         */
        public ListBean(JSONObject json) {
            type = json.optInt("type");
            icon = json.optString("icon", null);
            title = json.optString("title");
            checked = json.optBoolean("checked");
        }

        public int getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * Settings of the page views; the pages take none yet.
     */
    public static class WebViewBean {
    }
}
