package app.jobs;

import org.json.JSONObject;

/**
 * A line (service) of the network. name is the service code before its last ':'; json is the
 * first service object of the network with that name (colours, mode, label).
 */
public final class ServiceInfo {
    public final String name;
    public JSONObject json = new JSONObject();

    public ServiceInfo(String name) {
        this.name = name;
    }

    public ServiceInfo(JSONObject json) {
        String code = json.optString("code");
        int separator = code.lastIndexOf(":");
        this.name = separator == -1 ? code : code.substring(0, separator);
        this.json = json;
    }

    public String getMode() {
        return json.optString("mode");
    }

    public boolean isWalking() {
        return "WALK".equalsIgnoreCase(getMode());
    }

    /** A walking link leads straight onto the next line, so changing to it is not a change of train. */
    public boolean isDirect() {
        return isWalking();
    }

    /** Walking links are not drawn as service links. */
    public boolean isIgnored() {
        return isWalking();
    }

    /** The line's name as read out, the name when the network gives none. */
    public String getAccessibleName() {
        return json.optString("accessible_name", name);
    }

    public String serviceKey() {
        return name;
    }

    public String baseCode() {
        return name;
    }

    /** The label shown on the line badge, the name when the network gives none. */
    public String shortCode() {
        return json.optString("label", name);
    }

    /** The service definition of a walking leg. */
    public static JSONObject walkService() {
        try {
            return new JSONObject().put("code", "WALK").put("mode", "WALK");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
