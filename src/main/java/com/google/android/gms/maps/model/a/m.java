/*
 * Sends each call as a Binder transaction to a remote IBinder, labelled with the interface
 * descriptor string handed to the superclass. Methods returning void put any argument into the
 * Parcel from q() and pass it, with a fixed transaction code, to b. Methods returning a value pass
 * their Parcel to a, read one value from the reply Parcel it returns, recycle that reply and
 * return what was read. The class declares no fields of its own and imposes no call order. The
 * meaning of each code, and the layout of its Parcel, must match the remote side exactly.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.azy;
import com.google.android.gms.internal.baa;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

public final class m extends azy implements k {
    /**
     * Package-private, so instances are only built within this package around an IBinder obtained
     * elsewhere. The descriptor string identifies the interface to the remote side and must match
     * it character for character.
     */
    m(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IPolygonDelegate");
    }

    @Override
    public final void a() {
        // Code 1 carries no argument: only the Parcel from q() is sent, and no reply is read.
        b(1, q());
    }

    @Override
    public final void a(float value) {
        Parcel data = q();
        data.writeFloat(value);
        b(7, data);
    }

    @Override
    public final void a(int value) {
        Parcel data = q();
        data.writeInt(value);
        b(9, data);
    }

    @Override
    public final void a(com.google.android.gms.c.a object) {
        Parcel data = q();
        baa.a(data, object);
        b(27, data);
    }

    @Override
    public final void a(List<LatLng> list) {
        Parcel data = q();
        // writeTypedList writes the element count followed by each LatLng, or -1 for a null list.
        // The remote side must therefore read a typed LatLng list; c() reads the same layout from
        // its reply.
        data.writeTypedList(list);
        b(3, data);
    }

    @Override
    public final void a(boolean value) {
        Parcel data = q();
        baa.a(data, value);
        b(15, data);
    }

    @Override
    public final boolean a(k other) {
        Parcel data = q();
        baa.a(data, other);
        // This call goes through a rather than b because the remote answer is needed. The boolean
        // is decoded from the reply by baa.a.
        Parcel reply = a(19, data);
        boolean result = baa.a(reply);
        // Recycle only after the result has been read out. The reply Parcel must not be touched
        // afterwards.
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
        b(13, data);
    }

    @Override
    public final void b(int value) {
        Parcel data = q();
        data.writeInt(value);
        b(11, data);
    }

    @Override
    public final void b(List list) {
        Parcel data = q();
        // writeList tags each element with its own type, unlike the typed list sent with code 3,
        // so the elements may be of mixed types. d() reads its reply through baa.b rather than
        // createTypedArrayList.
        data.writeList(list);
        b(5, data);
    }

    @Override
    public final void b(boolean value) {
        Parcel data = q();
        baa.a(data, value);
        b(17, data);
    }

    @Override
    public final List<LatLng> c() {
        Parcel reply = a(4, q());
        // createTypedArrayList returns null when the remote wrote -1 for a null list, so callers
        // must allow a null result. A count of 0 gives an empty ArrayList.
        List<LatLng> createTypedArrayList = reply.createTypedArrayList(LatLng.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void c(int value) {
        Parcel data = q();
        data.writeInt(value);
        b(23, data);
    }

    @Override
    public final void c(List<PatternItem> list) {
        Parcel data = q();
        data.writeTypedList(list);
        b(25, data);
    }

    @Override
    public final void c(boolean value) {
        Parcel data = q();
        baa.a(data, value);
        b(21, data);
    }

    @Override
    public final List d() {
        Parcel reply = a(6, q());
        List list = baa.b(reply);
        reply.recycle();
        return list;
    }

    @Override
    public final float e() {
        Parcel reply = a(8, q());
        // Each getter reads exactly one primitive. If the remote wrote a different type for this
        // code, the raw bytes are reinterpreted; nothing checks the type.
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final int f() {
        Parcel reply = a(10, q());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final int g() {
        Parcel reply = a(12, q());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final float h() {
        Parcel reply = a(14, q());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final boolean i() {
        Parcel reply = a(16, q());
        boolean result = baa.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean j() {
        Parcel reply = a(18, q());
        boolean result = baa.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int k() {
        Parcel reply = a(20, q());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final boolean l() {
        Parcel reply = a(22, q());
        boolean result = baa.a(reply);
        reply.recycle();
        return result;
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
        List<PatternItem> createTypedArrayList = reply.createTypedArrayList(PatternItem.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final com.google.android.gms.c.a o() {
        Parcel reply = a(28, q());
        // The reply holds a Binder reference rather than a value. It is read with readStrongBinder
        // and passed to a_2.a to produce the returned object.
        com.google.android.gms.c.a result = com.google.android.gms.c.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
