// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook.share;

public interface Sharer {

    /**
     * A completed share and the id of the post it made.
     */
    final class Result {

        private final String postId;

        public Result(final String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return this.postId;
        }
    }
}
