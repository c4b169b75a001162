package com.elvovia.oemad;

/**
 * Downloads the resources of queued ads in the background.
 */
interface AdLoader2 {
    void start();
    void stop();
}
