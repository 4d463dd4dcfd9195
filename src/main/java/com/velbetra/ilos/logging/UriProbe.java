package com.velbetra.ilos.logging;

/**
 * Holds no state; LogoutClient creates one only for a method-name lookup.
 */
final class UriProbe{
    UriProbe(LogoutClient logoutClient) {
    }
}
