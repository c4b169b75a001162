/*
 * Holds one named resource with a status code, MIME type and either inline bytes or a file path.
 * Every constructor except the name-only one goes through the private one, which marks the
 * resource inline.
 */
package com.elvovia.oemad;

final class AdResource {
    private String name;
    boolean inline;
    int status;
    private String mimeType;
    String path;
    byte[] data;

    /**
     * Sets inline to true for each delegating constructor, so callers pick bytes or a path only by
     * which of the two is null.
     */
    private AdResource(String name, int status, String mimeType, byte[] data, String path) {
        this.name = name;
        this.inline = true;
        this.status = status;
        this.mimeType = mimeType;
        this.path = path;
        this.data = data;
    }

    AdResource(String name, int status, String mimeType, byte[] data) {
        this(name, status, mimeType, data, null);
    }

    AdResource(String name, int status, String mimeType, String path) {
        this(name, status, mimeType, null, path);
    }

    AdResource(String name, int status) {
        this(name, status, null, null, null);
    }

    /**
     * Only here is inline false, and status stays 0 with the other fields null.
     */
    AdResource(String name) {
        this.name = name;
        this.inline = false;
    }
}
