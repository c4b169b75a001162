package com.elvovia.oemad;

final class AdResource {
    private String name;
    boolean inline;
    int type;
    private String mimeType;
    String path;
    byte[] data;

    /**
     * Every constructor with content marks the resource inline, even when data and path are both
     * null.
     */
    private AdResource(String name, int type, String mimeType, byte[] data, String path) {
        this.name = name;
        this.inline = true;
        this.type = type;
        this.mimeType = mimeType;
        this.path = path;
        this.data = data;
    }

    AdResource(String name, int type, String mimeType, byte[] data) {
        this(name, type, mimeType, data, null);
    }

    AdResource(String name, int type, String mimeType, String path) {
        this(name, type, mimeType, null, path);
    }

    AdResource(String name, int type) {
        this(name, type, null, null, null);
    }

    /**
     * Only here is inline false, and type stays 0 with the other fields null.
     */
    AdResource(String name) {
        this.name = name;
        this.inline = false;
    }
}
