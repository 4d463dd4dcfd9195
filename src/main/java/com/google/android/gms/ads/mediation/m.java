/*
 * Keeps request values that are set once in the constructor and returned unchanged by getters,
 * several of them implementing a_2. h() converts the arg source into a
 * com.google.android.gms.ads.b.c through a builder, and i() and j() test the string list for the
 * entries "2" and "1".
 */
package com.google.android.gms.ads.mediation;

import android.location.Location;

import com.google.android.gms.internal.arg;
import com.google.android.gms.internal.bdl;

import java.util.Date;
import java.util.List;
import java.util.Set;

@bdl
public class m implements a_2 {
    private final Date a;
    private final int b;
    private final Set c;
    private final boolean d;
    private final Location e;
    private final int f;
    private final arg g;
    private final List h;
    private final boolean i;

    public m(final Date date, final int number, final Set set, final Location location, final boolean flag,
            final int otherNumber, final arg source, final List list, final boolean otherFlag) {
        this.a = date;
        this.b = number;
        this.c = set;
        this.e = location;
        // The argument order differs from the field letters: location is stored in e and flag in
        // d.
        this.d = flag;
        this.f = otherNumber;
        this.g = source;
        this.h = list;
        this.i = otherFlag;
    }

    @Override
    public Date a() {
        return this.a;
    }

    @Override
    public int b() {
        return this.b;
    }

    @Override
    public Set c() {
        return this.c;
    }

    /**
     * Returns null when g is null. Otherwise g.b, g.c and g.d are always copied, and g.e and g.f
     * are added only above the matching g.a levels; for example, g.a of 2 copies e but leaves f
     * out.
     */
    public com.google.android.gms.ads.b.c h() {
        com.google.android.gms.ads.b.c result = null;
        if (this.g == null) {
            result = null;
        } else {
            final com.google.android.gms.ads.b.d builder = new com.google.android.gms.ads.b.d().a(this.g.b)
                    .a(this.g.c).b(this.g.d);
            // Further parts are only copied for higher values of g.a.
            if (this.g.a >= 2) {
                builder.b(this.g.e);
            }
            if (this.g.a >= 3 && this.g.f != null) {
                builder.a(new com.google.android.gms.ads.l().a(this.g.f.b).a());
            }
            result = builder.a();
        }
        return result;
    }

    @Override
    public Location d() {
        return this.e;
    }

    @Override
    public int e() {
        return this.f;
    }

    /**
     * A null list yields false instead of throwing.
     */
    public boolean i() {
        return this.h != null && this.h.contains("2");
    }

    public boolean j() {
        return this.h != null && this.h.contains("1");
    }

    @Override
    public boolean f() {
        return this.d;
    }

    @Override
    public boolean g() {
        return this.i;
    }
}
