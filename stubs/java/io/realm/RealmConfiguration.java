// Stand-in for the Realm database library (io.realm, 0.82 API): no registry serves it and its core is native.
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Names a Realm. The stand-in keeps each Realm in memory under the path it would have as a file.
 */
public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(final String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public static class Builder {

        private final File folder;
        private String name = "default.realm";

        public Builder(final Context context) {
            this.folder = context.getFilesDir();
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        /**
         * An in-memory Realm starts empty in every process, so no stored schema is ever older than
         * this version and nothing needs migrating.
         */
        public Builder schemaVersion(final long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(this.folder, this.name).getAbsolutePath());
        }
    }
}
