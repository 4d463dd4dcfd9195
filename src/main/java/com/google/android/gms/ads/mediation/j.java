/*
 * Holds a Bundle and two boolean flags behind final getters and setters, so subclasses share them
 * but cannot change how they are stored; the view hook a(View) does nothing unless overridden.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bdl;

@bdl
public abstract class j {
    private Bundle c = new Bundle();
    private boolean a;
    private boolean b;

    public final Bundle c() {
        return c;
    }

    public final boolean a() {
        return a;
    }

    public final boolean b() {
        return b;
    }

    public final void a(final boolean value) {
        this.a = value;
    }

    public final void b(final boolean value) {
        this.b = value;
    }

    public void a(final View view) {
    }
}
