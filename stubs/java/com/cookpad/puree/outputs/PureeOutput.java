// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree.outputs;

import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where logs go. Each log passes the output's filters in order before the output takes it.
 */
public abstract class PureeOutput {

    private final List<PureeFilter> filters = new ArrayList<>();
    OutputConfiguration conf = new OutputConfiguration();

    public PureeOutput withFilters(final PureeFilter... filters) {
        Collections.addAll(this.filters, filters);
        return this;
    }

    public abstract String type();

    public abstract OutputConfiguration configure(OutputConfiguration conf);

    /**
     * Called by Puree.initialize.
     */
    public void initialize() {
        this.conf = configure(new OutputConfiguration());
    }

    /**
     * Called by Puree.send with the log's own copy.
     */
    public void receive(final JsonObject jsonLog) {
        JsonObject filtered = jsonLog;
        for (final PureeFilter filter : this.filters) {
            filtered = filter.apply(filtered);
            if (filtered == null) {
                return;
            }
        }
        take(filtered);
    }

    abstract void take(JsonObject jsonLog);
}
