// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree;

import android.content.Context;

import com.cookpad.puree.outputs.PureeOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which outputs receive the logs of each log class.
 */
public class PureeConfiguration {

    private final Map<Class<?>, List<PureeOutput>> outputs;

    private PureeConfiguration(final Map<Class<?>, List<PureeOutput>> outputs) {
        this.outputs = outputs;
    }

    List<PureeOutput> getOutputs(final Class<?> logClass) {
        final List<PureeOutput> registered = this.outputs.get(logClass);
        return registered != null ? registered : Collections.<PureeOutput>emptyList();
    }

    List<PureeOutput> getAllOutputs() {
        final List<PureeOutput> all = new ArrayList<>();
        for (final List<PureeOutput> registered : this.outputs.values()) {
            all.addAll(registered);
        }
        return all;
    }

    public static class Builder {

        private final Map<Class<?>, List<PureeOutput>> outputs = new HashMap<>();

        /**
         * The context is ignored in this stub, unlike Puree's builder, which keeps it.
         */
        public Builder(final Context context) {
        }

        public Builder register(final Class<?> logClass, final PureeOutput output) {
            List<PureeOutput> registered = this.outputs.get(logClass);
            if (registered == null) {
                registered = new ArrayList<>();
                this.outputs.put(logClass, registered);
            }
            registered.add(output);
            return this;
        }

        public PureeConfiguration build() {
            return new PureeConfiguration(this.outputs);
        }
    }
}
