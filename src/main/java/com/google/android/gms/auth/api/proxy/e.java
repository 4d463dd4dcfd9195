package com.google.android.gms.auth.api.proxy;

import android.os.Parcel;
import android.os.Parcelable;

public final class e
        implements Parcelable.Creator
{
    /**
     * Ids 1 to 5 and 1000 must match the cases in createFromParcel, or fields land in the wrong
     * place when read back.
     */
    static void a(d item, Parcel dest)
    {
        int position = android.support.a.a_2.b(dest);
        android.support.a.a_2.a(dest, 1, item.b, false);
        android.support.a.a_2.a(dest, 2, item.c);
        android.support.a.a_2.a(dest, 3, item.d);
        android.support.a.a_2.a(dest, 4, item.e_3, false);
        android.support.a.a_2.a(dest, 5, item.f, false);
        android.support.a.a_2.a(dest, 1000, item.a);
        // Pairs with the position taken at the start, so every field write must stay between these
        // two calls.
        android.support.a.a_2.u(dest, position);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // Fields missing from the parcel keep these defaults, 0 or null.
        int value = 0;
        long number = 0;
        String text = null;
        byte[] bytes = null;
        String otherText = null;
        int around = android.support.a.a_2.a(source);
        int code = 0;
        while (source.dataPosition() < around) {
            int type = source.readInt();
            // Only the low 16 bits pick the field; the full header int still goes to the reader.
            switch (0xFFFF & type) {
                case 1:
                    text = android.support.a.a_2.m(source, type);
                    break;
                case 2:
                    value = android.support.a.a_2.e(source, type);
                    break;
                case 3:
                    number = android.support.a.a_2.g(source, type);
                    break;
                case 4:
                    bytes = android.support.a.a_2.p(source, type);
                    break;
                case 5:
                    otherText = android.support.a.a_2.m(source, type);
                    break;
                case 1000:
                    code = android.support.a.a_2.e(source, type);
                    break;
                default:
                    // Unknown ids are skipped, so extra fields do not stop the read.
                    android.support.a.a_2.b(source, type);
            }
        }
        // Stopping anywhere but exactly at around rejects the whole object. 37 fits the
        // 26-character text plus 11 for any int.
        if (source.dataPosition() != around) {
            throw new com.google.android.gms.common.internal.safeparcel.b(new StringBuilder(37)
                    .append("Overread allowed size end=").append(around).toString(), source);
        }
        return new d(code, text, value, number, bytes, otherText);
    }

    @Override
    public final Object[] newArray(int size) {
        return new d[size];
    }
}
