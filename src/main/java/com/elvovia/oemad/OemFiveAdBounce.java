package com.elvovia.oemad;

/**
 * The bounce format's ad. Only its name is used, as the tag of ScrollWatcher.
 */
public class OemFiveAdBounce {
}
