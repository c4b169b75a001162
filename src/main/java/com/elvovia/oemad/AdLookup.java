package com.elvovia.oemad;

interface AdLookup {
    /**
     * Returns the ad resource for the given ID.
     */
    AdResource findLookup(String id);
}
