package com.igexin.sdk;

/**
 * Stand-in for the Getui push SDK's {@code GTServiceManager} (no push service is rebuilt). The app
 * only imports it.
 */
public class GTServiceManager {
}
