package com.google.android.gms.auth.api.proxy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class f
        implements Parcelable.Creator
{
    /**
     * Ids here must match createFromParcel: 1 url, 2 method, 3 d, 4 e, 5 the bundle, 1000 the
     * code.
     */
    static void a(ProxyRequest request, Parcel dest)
    {
        int offset = android.support.a.a_2.b(dest);
        android.support.a.a_2.a(dest, 1, request.url, false);
        android.support.a.a_2.a(dest, 2, request.method);
        android.support.a.a_2.a(dest, 3, request.d);
        android.support.a.a_2.a(dest, 4, request.e, false);
        android.support.a.a_2.a(dest, 5, request.f_2, false);
        android.support.a.a_2.a(dest, 1000, request.a);
        // Pairs with the offset taken at the start; all field writes must stay between the two
        // calls.
        android.support.a.a_2.u(dest, offset);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // A field absent from the parcel keeps its default: 0, or null for url, bytes and bundle.
        int method = 0;
        long number = 0;
        String url = null;
        byte[] bytes = null;
        Bundle bundle = null;
        int around = android.support.a.a_2.a(source);
        int code = 0;
        while (source.dataPosition() < around) {
            int type = source.readInt();
            // The field id is the low 16 bits of the header; the whole int is passed on to the
            // reader.
            switch (0xFFFF & type) {
                case 1:
                    url = android.support.a.a_2.m(source, type);
                    break;
                case 2:
                    method = android.support.a.a_2.e(source, type);
                    break;
                case 3:
                    number = android.support.a.a_2.g(source, type);
                    break;
                case 4:
                    bytes = android.support.a.a_2.p(source, type);
                    break;
                case 5:
                    bundle = android.support.a.a_2.o(source, type);
                    break;
                case 1000:
                    code = android.support.a.a_2.e(source, type);
                    break;
                default:
                    // Ids this reader does not know are skipped instead of failing.
                    android.support.a.a_2.b(source, type);
            }
        }
        // Reading must end exactly at around; otherwise nothing is built and this throws.
        if (source.dataPosition() != around) {
            throw new com.google.android.gms.common.internal.safeparcel.b(new StringBuilder(37)
                    .append("Overread allowed size end=").append(around).toString(), source);
        }
        return new ProxyRequest(code, url, method, number, bytes, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProxyRequest[size];
    }
}
