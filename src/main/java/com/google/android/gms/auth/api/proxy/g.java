/*
 * Writes c into a Parcel in the SafeParcel layout and reads it back. b, the PendingIntent c, d,
 * the Bundle e and the byte array f take ids 1 to 5, and a takes 1000, all framed by a header that
 * records the length. createFromParcel reads the tagged fields up to that end, rebuilding the
 * PendingIntent through its own CREATOR. It passes the values to c's constructor only after the
 * read stops exactly at end.
 */
package com.google.android.gms.auth.api.proxy;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class g
        implements Parcelable.Creator
{
    static void a(c item, Parcel dest, int flags)
    {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, item.b);
        // Written as a nested Parcelable using the caller's flags; with writeNull false, a null
        // intent is omitted and reads back as null.
        SafeParcelWriter.writeParcelable(dest, 2, item.c, flags, false);
        SafeParcelWriter.writeInt(dest, 3, item.d);
        SafeParcelWriter.writeBundle(dest, 4, item.e, false);
        SafeParcelWriter.writeByteArray(dest, 5, item.f, false);
        SafeParcelWriter.writeInt(dest, 1000, item.a);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // Locals are declared in a different order from the ids, which is harmless because each
        // value is matched by its id; absent fields stay 0 or null.
        byte[] bytes = null;
        int otherValue = 0;

        int end = SafeParcelReader.validateObjectHeader(source);
        Bundle bundle = null;
        PendingIntent intent = null;
        int value = 0;
        int code = 0;
        while (source.dataPosition() < end) {
            int header = source.readInt();
            // The low 16 bits give the id; for example, a header whose low half is 2 is read as a
            // PendingIntent.
            switch (0xFFFF & header) {
                case 1:
                    value = SafeParcelReader.readInt(source, header);
                    break;
                case 2:
                    intent = SafeParcelReader.createParcelable(source, header, PendingIntent.CREATOR);
                    break;
                case 3:
                    otherValue = SafeParcelReader.readInt(source, header);
                    break;
                case 4:
                    bundle = SafeParcelReader.createBundle(source, header);
                    break;
                case 5:
                    bytes = SafeParcelReader.createByteArray(source, header);
                    break;
                case 1000:
                    code = SafeParcelReader.readInt(source, header);
                    break;
                default:
                    // Unknown ids are skipped so that extra fields do not break parsing.
                    SafeParcelReader.skipUnknownField(source, header);
            }
        }
        // Anything but an exact stop at end rejects the object.
        if (source.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, source);
        }
        // The constructor takes (code, value, intent, otherValue, bundle, bytes), so value is id 1
        // and otherValue is id 3, not neighbours in the id order.
        return new c(code, value, intent, otherValue, bundle, bytes);
    }

    @Override
    public final Object[] newArray(int size) {
        return new c[size];
    }
}
