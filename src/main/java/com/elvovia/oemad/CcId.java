/*
 * Identifies an ad by three ints that act as a value key: equality and hashing use all three, so
 * two instances with the same numbers are interchangeable in hash-based collections.
 */
package com.elvovia.oemad;

/**
 * Campaign ID, Campaign Version, Creative ID の Triple.
 */
final class CcId {
    /**
     * The fields are mutable, so changing one while the instance is a hash key makes later lookups
     * miss it.
     */
    int campaignId;
    int campaignVersion;
    int creativeId;

    /**
     * CcId を作成する.
     */
    CcId(int campaignId, int campaignVersion, int creativeId) {
        this.campaignId = campaignId;
        this.campaignVersion = campaignVersion;
        this.creativeId = creativeId;
    }

    /**
     * equals の基本実装.
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Only exact CcId instances compare equal; the getClass check also rejects subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        CcId ccId = (CcId) o;

        if (campaignId != ccId.campaignId) return false;
        if (campaignVersion != ccId.campaignVersion) return false;
        return creativeId == ccId.creativeId;

    }

    /**
     * hashCode の基本実装.
     * {@inheritDoc}
     */
    @Override
    public final int hashCode() {
        // Example: (1, 2, 3) gives 1*31+2 = 33, then 33*31+3 = 1026.
        int result = campaignId;
        result = 31 * result + campaignVersion;
        result = 31 * result + creativeId;
        return result;
    }

    /**
     * toString の基本実装.
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        return "CcId{" +
                "campaignId=" + campaignId +
                ", campaignVersion=" + campaignVersion +
                ", creativeId=" + creativeId +
                '}';
    }
}
