/*
 * Writes ProxyRequest into a Parcel in the SafeParcel layout and reads it back. url, method, d, e
 * and bundle go under ids 1 to 5 and a under 1000, all inside an object header that records the
 * length. createFromParcel walks the tagged fields up to that end. If an id repeats, the later
 * value overwrites the earlier one. The request is built only after reading stops exactly at end.
 */
package com.google.android.gms.auth.api.proxy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class f
        implements Parcelable.Creator
{
    static void a(ProxyRequest request, Parcel dest)
    {
        int offset = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, request.url, false);
        SafeParcelWriter.writeInt(dest, 2, request.method);
        SafeParcelWriter.writeLong(dest, 3, request.d);
        SafeParcelWriter.writeByteArray(dest, 4, request.e, false);
        // The final false is writeNull: a null bundle is left out of the parcel entirely, so the
        // reader keeps its null default.
        SafeParcelWriter.writeBundle(dest, 5, request.bundle, false);
        SafeParcelWriter.writeInt(dest, 1000, request.a);
        SafeParcelWriter.finishObjectHeader(dest, offset);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // These defaults stand for absent fields: a parcel holding only id 1 yields method 0,
        // number 0 and null bytes and bundle.
        int method = 0;
        long number = 0;
        String url = null;
        byte[] bytes = null;
        Bundle bundle = null;
        int end = SafeParcelReader.validateObjectHeader(source);
        int code = 0;
        while (source.dataPosition() < end) {
            int header = source.readInt();
            // The switch looks only at the low 16 bits of the header, which hold the field id; the
            // whole header goes to the reader so it can size the value.
            switch (0xFFFF & header) {
                case 1:
                    url = SafeParcelReader.createString(source, header);
                    break;
                case 2:
                    method = SafeParcelReader.readInt(source, header);
                    break;
                case 3:
                    number = SafeParcelReader.readLong(source, header);
                    break;
                case 4:
                    bytes = SafeParcelReader.createByteArray(source, header);
                    break;
                case 5:
                    bundle = SafeParcelReader.createBundle(source, header);
                    break;
                case 1000:
                    code = SafeParcelReader.readInt(source, header);
                    break;
                default:
                    // Skipping unknown ids lets parcels that contain extra fields still be read.
                    SafeParcelReader.skipUnknownField(source, header);
            }
        }
        // Reading must end exactly at end; otherwise nothing is built and this throws.
        if (source.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, source);
        }
        return new ProxyRequest(code, url, method, number, bytes, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        // Part of the Parcelable.Creator contract; it is used when arrays of requests are
        // unparceled.
        return new ProxyRequest[size];
    }
}
