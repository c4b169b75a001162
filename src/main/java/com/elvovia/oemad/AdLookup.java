package com.elvovia.oemad;

interface AdLookup {
    /**
     * Returns the ad resource for the given URL.
     */
    AdResource fetch(String url);
}
