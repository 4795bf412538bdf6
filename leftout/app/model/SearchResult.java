/*
 * Bundles a query, a raw list of filters, a Filter options value and a text string into one object
 * whose public final fields are set only by the constructor, which keeps the list reference as
 * given.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchResult {
    public static final int NO_FLAGS = 0;
    public final Query query;
    public final List filters;
    public final Filter options;
    public final String text;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public SearchResult(Query query, List filters, Filter options, String text) {
        this.query = query;
        this.filters = filters;
        this.options = options;
        this.text = text;
    }
}
