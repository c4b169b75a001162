package stubserver;

/**
 * Stand-in web API (not part of the app): one family of resources (accounts, users, feedback, …).
 * A family adds its routes to the router; ApiServer.FAMILIES lists every family.
 */
interface Family {
    void routes(Router router);
}
