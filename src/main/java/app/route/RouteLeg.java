/*
 * The base of every step-through page. Each leg turns itself into map JSON.
 */
package app.route;

import org.json.JSONObject;

public abstract class RouteLeg {
    public boolean current;
    public int mapLegIndex;
    public String fromId;
    public String toId;

    public abstract JSONObject toJson();
}
