/*
 * Stateless class whose constructor takes a LogoutClient and ignores it.
 */
package com.velbetra.ilos.logging;

final class InitProbe{
    InitProbe(LogoutClient logoutClient) {
    }
}
