// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that shares a tweet's text and image.
 */
public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {

        private String text;
        private Uri image;

        public Builder(final Context context) {
        }

        public Builder text(final String text) {
            this.text = text;
            return this;
        }

        public Builder image(final Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, this.text);
            if (this.image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, this.image);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
