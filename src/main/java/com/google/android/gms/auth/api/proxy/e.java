/*
 * Serializes d into a Parcel in the SafeParcel layout and reads it back. The layout is an object
 * header recording the length, followed by fields each tagged with an id: b, c, d, bytes and f
 * take ids 1 to 5, and a takes 1000. Reading loops over the tagged fields up to the recorded end
 * and dispatches on each id. Writer and reader must keep the same id for each field, or values
 * land in the wrong place.
 */
package com.google.android.gms.auth.api.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class e
        implements Parcelable.Creator
{
    static void a(d item, Parcel dest)
    {
        int position = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, item.b, false);
        SafeParcelWriter.writeInt(dest, 2, item.c);
        SafeParcelWriter.writeLong(dest, 3, item.d);
        SafeParcelWriter.writeByteArray(dest, 4, item.bytes, false);
        SafeParcelWriter.writeString(dest, 5, item.f, false);
        SafeParcelWriter.writeInt(dest, 1000, item.a);
        // Goes back to position and fills in the total length, which createFromParcel later uses
        // as its end.
        SafeParcelWriter.finishObjectHeader(dest, position);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // Any field missing from the parcel keeps its default here: 0 for numbers and null for
        // strings and arrays.
        int value = 0;
        long number = 0;
        String text = null;
        byte[] bytes = null;
        String otherText = null;
        int end = SafeParcelReader.validateObjectHeader(source);
        int code = 0;
        while (source.dataPosition() < end) {
            int header = source.readInt();
            // The low 16 bits hold the field id. The full header is still passed to each reader so
            // it can find the field's length; a header whose low half is 3 is read as a long.
            switch (0xFFFF & header) {
                case 1:
                    text = SafeParcelReader.createString(source, header);
                    break;
                case 2:
                    value = SafeParcelReader.readInt(source, header);
                    break;
                case 3:
                    number = SafeParcelReader.readLong(source, header);
                    break;
                case 4:
                    bytes = SafeParcelReader.createByteArray(source, header);
                    break;
                case 5:
                    otherText = SafeParcelReader.createString(source, header);
                    break;
                case 1000:
                    code = SafeParcelReader.readInt(source, header);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so parcels that carry extra
                    // fields still parse.
                    SafeParcelReader.skipUnknownField(source, header);
            }
        }
        // Stopping anywhere but exactly at end rejects the whole object.
        if (source.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, source);
        }
        return new d(code, text, value, number, bytes, otherText);
    }

    @Override
    public final Object[] newArray(int size) {
        return new d[size];
    }
}
