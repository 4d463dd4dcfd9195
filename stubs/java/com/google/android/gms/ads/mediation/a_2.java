// Stand-in for the ads library's mediation request interface, which no registry serves; m
// implements it.
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/**
 * Values of a mediation ad request.
 */
public interface a_2 {
    Date a();

    int b();

    Set c();

    Location d();

    int e();

    boolean f();

    boolean g();
}
