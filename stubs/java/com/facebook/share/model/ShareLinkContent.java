// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share, with a description.
 */
public final class ShareLinkContent {

    private final String contentDescription;
    private final Uri contentUrl;

    private ShareLinkContent(final Builder builder) {
        this.contentDescription = builder.contentDescription;
        this.contentUrl = builder.contentUrl;
    }

    public String getContentDescription() {
        return this.contentDescription;
    }

    public Uri getContentUrl() {
        return this.contentUrl;
    }

    public static final class Builder {

        private String contentDescription;
        private Uri contentUrl;

        public Builder setContentDescription(final String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(final Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
