// Stand-in for a safe-parcelable base class not in the served basement library; the proxy parcel
// types extend it.
package com.google.android.gms.common.internal.safeparcel;

/**
 * Base for the proxy parcel types; adds nothing to AbstractSafeParcelable.
 */
public abstract class a_2 extends AbstractSafeParcelable {
}
