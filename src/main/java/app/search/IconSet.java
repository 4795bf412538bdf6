package app.search;

import org.json.JSONObject;

/**
 * The network's metadata and the line icons of icons.json: "services" maps a service code (or
 * "code:mode") to an icon name, "icons" maps an icon name to its image data.
 */
public final class IconSet {
    public JSONObject metadata = new JSONObject();
    public JSONObject iconData;

    public static IconSet create() {
        return new IconSet();
    }

    public boolean isIconsEnabled() {
        return iconData != null;
    }

    public String getIconData(String code, String mode) {
        if (iconData == null) {
            return null;
        }
        JSONObject services = iconData.optJSONObject("services");
        JSONObject icons = iconData.optJSONObject("icons");
        if (services == null || icons == null) {
            return null;
        }
        String icon = services.optString(code + ":" + mode, services.optString(code, null));
        return icon == null ? null : icons.optString(icon, null);
    }
}
