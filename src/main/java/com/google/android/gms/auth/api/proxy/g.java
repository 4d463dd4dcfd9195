package com.google.android.gms.auth.api.proxy;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class g
        implements Parcelable.Creator
{
    /**
     * Ids must match createFromParcel: 1 b, 2 the intent, 3 d, 4 the bundle, 5 the bytes, 1000 the
     * code.
     */
    static void a(c item, Parcel dest, int flags)
    {
        int size = android.support.a.a_2.b(dest);
        android.support.a.a_2.a(dest, 1, item.b);
        // flags is passed on only for the intent, the one parcelable field here.
        android.support.a.a_2.a(dest, 2, item.c, flags, false);
        android.support.a.a_2.a(dest, 3, item.d);
        android.support.a.a_2.a(dest, 4, item.e, false);
        android.support.a.a_2.a(dest, 5, item.f, false);
        android.support.a.a_2.a(dest, 1000, item.a);
        // Pairs with the value taken at the start; every field write must stay between these
        // calls.
        android.support.a.a_2.u(dest, size);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // Missing fields keep these defaults: 0, or null for bytes, bundle and intent.
        byte[] bytes = null;
        int otherValue = 0;

        int around = android.support.a.a_2.a(source);
        Bundle bundle = null;
        PendingIntent intent = null;
        int value = 0;
        int code = 0;
        while (source.dataPosition() < around) {
            int type = source.readInt();
            // The low 16 bits of the header choose the field; the full int is still given to each
            // reader.
            switch (0xFFFF & type) {
                case 1:
                    value = android.support.a.a_2.e(source, type);
                    break;
                case 2:
                    // Case 2 reads through PendingIntent.CREATOR, matching the parcelable written
                    // for id 2.
                    intent = (PendingIntent) android.support.a.a_2.a(source, type, PendingIntent.CREATOR);
                    break;
                case 3:
                    otherValue = android.support.a.a_2.e(source, type);
                    break;
                case 4:
                    bundle = android.support.a.a_2.o(source, type);
                    break;
                case 5:
                    bytes = android.support.a.a_2.p(source, type);
                    break;
                case 1000:
                    code = android.support.a.a_2.e(source, type);
                    break;
                default:
                    // Unknown ids are skipped so that reading can go on.
                    android.support.a.a_2.b(source, type);
            }
        }
        // Anything but an exact stop at around rejects the object.
        if (source.dataPosition() != around) {
            throw new com.google.android.gms.common.internal.safeparcel.b(new StringBuilder(37)
                    .append("Overread allowed size end=").append(around).toString(), source);
        }
        return new c(code, value, intent, otherValue, bundle, bytes);
    }

    @Override
    public final Object[] newArray(int size) {
        return new c[size];
    }
}
