/*
 * Sends each call as a Binder transaction to a remote IBinder, labelled with the descriptor string
 * given to the superclass. Methods returning void write any argument into the Parcel from q() and
 * pass it to b with a fixed transaction code. Methods returning a value pass their Parcel to a,
 * read one value from the reply, recycle it and return the value. Cap arguments go out through
 * baa.a and come back through baa.a with Cap.CREATOR, while point and pattern lists use typed-list
 * encoding. No fields are declared here, and the transaction codes and Parcel layouts must match
 * the remote side.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.azy;
import com.google.android.gms.internal.baa;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

public final class n extends azy implements a {
    /**
     * Package-private constructor wrapping an IBinder obtained elsewhere. The descriptor must
     * equal the one the remote side expects for these transaction codes.
     */
    n(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final void a() {
        // Code 1 sends only the Parcel from q(), with no argument and no reply read.
        b(1, q());
    }

    @Override
    public final void a(float value) {
        Parcel data = q();
        data.writeFloat(value);
        b(5, data);
    }

    @Override
    public final void a(int value) {
        Parcel data = q();
        data.writeInt(value);
        b(7, data);
    }

    @Override
    public final void a(com.google.android.gms.c.a object) {
        Parcel data = q();
        baa.a(data, object);
        b(27, data);
    }

    @Override
    public final void a(Cap cap) {
        Parcel data = q();
        // The Cap is written through baa.a, and k() and l() read Caps back with baa.a and
        // Cap.CREATOR. The write and read sides must keep the same encoding.
        baa.a(data, cap);
        b(19, data);
    }

    @Override
    public final void a(List<LatLng> list) {
        Parcel data = q();
        // writeTypedList writes the count and then each LatLng, or -1 when the list is null. c()
        // reads a reply in this same typed layout.
        data.writeTypedList(list);
        b(3, data);
    }

    @Override
    public final void a(boolean value) {
        Parcel data = q();
        baa.a(data, value);
        b(11, data);
    }

    /**
     * The parameter type is the interface this class implements, distinct from the overloaded a
     * methods. The result is the boolean the remote writes for code 15.
     */
    @Override
    public final boolean a(a other) {
        Parcel data = q();
        baa.a(data, other);
        Parcel reply = a(15, data);
        boolean result = baa.a(reply);
        // The boolean is already copied into result, so the reply can be recycled before
        // returning.
        reply.recycle();
        return result;
    }

    @Override
    public final String b() {
        Parcel reply = a(2, q());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void b(float value) {
        Parcel data = q();
        data.writeFloat(value);
        b(9, data);
    }

    @Override
    public final void b(int value) {
        Parcel data = q();
        data.writeInt(value);
        b(23, data);
    }

    @Override
    public final void b(Cap cap) {
        Parcel data = q();
        baa.a(data, cap);
        b(21, data);
    }

    @Override
    public final void b(List<PatternItem> list) {
        Parcel data = q();
        // PatternItems are sent as a typed list; n() rebuilds them from its reply with
        // PatternItem.CREATOR.
        data.writeTypedList(list);
        b(25, data);
    }

    @Override
    public final void b(boolean value) {
        Parcel data = q();
        baa.a(data, value);
        b(13, data);
    }

    @Override
    public final List<LatLng> c() {
        Parcel reply = a(4, q());
        List<LatLng> createTypedArrayList = reply.createTypedArrayList(LatLng.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void c(boolean value) {
        Parcel data = q();
        baa.a(data, value);
        b(17, data);
    }

    @Override
    public final float d() {
        Parcel reply = a(6, q());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final int e() {
        Parcel reply = a(8, q());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final float f() {
        Parcel reply = a(10, q());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final boolean g() {
        Parcel reply = a(12, q());
        boolean result = baa.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean h() {
        Parcel reply = a(14, q());
        boolean result = baa.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int i() {
        Parcel reply = a(16, q());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final boolean j() {
        Parcel reply = a(18, q());
        boolean result = baa.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final Cap k() {
        Parcel reply = a(20, q());
        // The Cap is decoded through baa.a with Cap.CREATOR. k() and l() read the same way and
        // differ only by code, 20 versus 22.
        Cap cap = baa.a(reply, Cap.CREATOR);
        reply.recycle();
        return cap;
    }

    @Override
    public final Cap l() {
        Parcel reply = a(22, q());
        Cap cap = baa.a(reply, Cap.CREATOR);
        reply.recycle();
        return cap;
    }

    @Override
    public final int m() {
        Parcel reply = a(24, q());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final List<PatternItem> n() {
        Parcel reply = a(26, q());
        // A -1 count from the remote yields null instead of a list, so callers must handle a null
        // pattern.
        List<PatternItem> createTypedArrayList = reply.createTypedArrayList(PatternItem.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final com.google.android.gms.c.a o() {
        Parcel reply = a(28, q());
        // The reply carries a Binder reference. It is read as a strong binder and passed through
        // a_2.a to produce the returned object.
        com.google.android.gms.c.a result = com.google.android.gms.c.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
