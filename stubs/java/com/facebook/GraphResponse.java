// Stand-in for the Facebook SDK 4.x (com.facebook): a sign-in and share service that can't run here.
package com.facebook;

/**
 * The answer to a Graph request.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
