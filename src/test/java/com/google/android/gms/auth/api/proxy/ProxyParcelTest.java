/*
 * Round-trip tests for three parcelable types in the safe-parcel layout: each is written and read
 * back through its CREATOR and compared field by field, then fed parcels carrying an extra unknown
 * field or a shortened header. The hand-built parcels rely on an 8-byte object header, a header
 * word then a size word, followed by the fields.
 */
package com.google.android.gms.auth.api.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.velbetra.ilos.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyParcelTest {
    /**
     * Shared by all three samples and compared with assertArrayEquals, so content and not identity
     * must match.
     */
    private static final byte[] BYTES = {1, 2, 3};

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        return bundle;
    }

    private static ProxyRequest request() {
        return new ProxyRequest(7, "https://example.test/a", 2, 99L, BYTES, bundle());
    }

    private static c response() {
        // The response holds a real PendingIntent made from the test application's context.
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 5,
                new Intent("proxy.test"), PendingIntent.FLAG_IMMUTABLE);
        return new c(8, 200, intent, 3, bundle(), BYTES);
    }

    private static d grant() {
        return new d(9, "text", 4, 123456789012L, BYTES, "other");
    }

    /** Android's own way: writeParcelable, then readParcelable finds the class's CREATOR. */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T item) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable puts the class name before the object, and readParcelable uses it with
        // this class loader to find the CREATOR.
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        T back = (T) parcel.readParcelable(ProxyParcelTest.class.getClassLoader());
        // Equal size and position show the reader consumed exactly the bytes written, no more and
        // no fewer.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return back;
    }

    /** The item's own object with an unknown field (id 77) written first inside its header. */
    private static Parcel withExtraField(Parcelable item) {
        Parcel own = Parcel.obtain();
        item.writeToParcel(own, 0);
        Parcel parcel = Parcel.obtain();
        // Starts a new header whose size word stays open until finishObjectHeader fills it with
        // the length written after it.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 77, "unknown field", false);
        // Skipping 8 bytes drops the item's own header word and size word, so only its fields
        // follow field 77 inside the new header.
        parcel.appendFrom(own, 8, own.dataSize() - 8);
        // The size now covers field 77 too, so a reader must skip 77 by its length to reach the
        // real fields.
        SafeParcelWriter.finishObjectHeader(parcel, start);
        own.recycle();
        parcel.setDataPosition(0);
        return parcel;
    }

    /** The item's object with a header size that ends 2 bytes into its first field's data. */
    private static Parcel withShortHeader(Parcelable item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Position 4 is the size word after the header word; writing 10 there makes the object end
        // at 8 + 10 = 18, short of the fields actually written.
        parcel.setDataPosition(4);
        parcel.writeInt(10);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static void assertRequest(ProxyRequest expected, ProxyRequest actual) {
        assertEquals(expected.a, actual.a);
        assertEquals(expected.url, actual.url);
        assertEquals(expected.method, actual.method);
        assertEquals(expected.d, actual.d);
        assertArrayEquals(expected.e, actual.e);
        // Bundles are compared through a stored value, since Bundle has no equals of its own and
        // the one read back is a new object.
        assertEquals("v", actual.bundle.getString("k"));
    }

    private static void assertResponse(c expected, c actual) {
        assertEquals(expected.a, actual.a);
        assertEquals(expected.b, actual.b);
        assertEquals(expected.c, actual.c);
        assertEquals(expected.d, actual.d);
        assertEquals("v", actual.e.getString("k"));
        assertArrayEquals(expected.f, actual.f);
    }

    private static void assertGrant(d expected, d actual) {
        assertEquals(expected.a, actual.a);
        assertEquals(expected.b, actual.b);
        assertEquals(expected.c, actual.c);
        assertEquals(expected.d, actual.d);
        assertArrayEquals(expected.bytes, actual.bytes);
        assertEquals(expected.f, actual.f);
    }

    @Test
    public void eachTypeComesBackEqualThroughItsCreator() {
        ProxyRequest request = request();
        assertRequest(request, roundTrip(request));
        c response = response();
        assertResponse(response, roundTrip(response));
        d grant = grant();
        assertGrant(grant, roundTrip(grant));

        // Fields left out of the parcel (null, not written) come back as null.
        ProxyRequest bare = roundTrip(new ProxyRequest(1, null, 0, 0L, null, null));
        assertNull(bare.url);
        assertNull(bare.e);
        assertNull(bare.bundle);
    }

    @Test
    public void unknownFieldsAreSkipped() {
        ProxyRequest request = request();
        // Each type's CREATOR is called directly on the hand-built parcel, which has no class name
        // in front.
        assertRequest(request, (ProxyRequest) ProxyRequest.CREATOR.createFromParcel(withExtraField(request)));
        c response = response();
        assertResponse(response, (c) c.CREATOR.createFromParcel(withExtraField(response)));
        d grant = grant();
        assertGrant(grant, (d) d.CREATOR.createFromParcel(withExtraField(grant)));
    }

    @Test
    public void parcelNotEndingWhereItsHeaderSaysIsRefused() {
        for (Parcelable item : new Parcelable[] {request(), response(), grant()}) {
            final Parcel parcel = withShortHeader(item);
            // Picks the CREATOR matching the item's type, ending at d.CREATOR for the grant.
            final Parcelable.Creator<?> creator = item instanceof ProxyRequest ? ProxyRequest.CREATOR
                    : item instanceof c ? c.CREATOR : d.CREATOR;
            SafeParcelReader.ParseException refused = assertThrows(SafeParcelReader.ParseException.class,
                    () -> creator.createFromParcel(parcel));
            // Only the first 28 characters are compared: the message prefix with the end offset of
            // 18 worked out in withShortHeader.
            assertEquals("Overread allowed size end=18", refused.getMessage().substring(0, 28));
        }
    }
}
