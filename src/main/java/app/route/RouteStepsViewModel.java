/*
 * A shared holder, filled by RouteFragment, for the leg pages and their source JSON.
 */
package app.route;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import org.json.JSONArray;

public class RouteStepsViewModel extends ViewModel {
    public ArrayList legs;
    public JSONArray legsJson;
}
