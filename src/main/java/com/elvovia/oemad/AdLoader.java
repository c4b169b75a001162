package com.elvovia.oemad;

/**
 * Downloads the resources of queued ads in the background.
 */
interface AdLoader {
    void start();
    void stop();
}
