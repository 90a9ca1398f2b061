/*
 * Tests three pieces that need no game loop. GrowableList.ensureCapacity is checked against an
 * anonymous list that records the capacity it is given. The Room invalidation stub is driven with
 * hand-built Parcels through transact. SlideTransition offsets are checked at fixed progress
 * values.
 */
package com.va.crossroad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.badlogic.gdx.math.Interpolation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import androidx.room.IMultiInstanceInvalidationCallback;
import androidx.room.IMultiInstanceInvalidationService;
import app.collect.GrowableList;
import app.transitions.SlideTransition;

/** The parts that need no running game: the collection helper, the binder stub, the slide. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void ensureCapacityDefaultsToOneMoreThanSizeAndRefusesMarker() {
        // A one-element array lets the anonymous class write a result that the test method can
        // read.
        int[] capacity = {0};
        GrowableList list = new GrowableList() {
            public void setCapacity(int maxLength) { capacity[0] = maxLength; }
            public int size() { return 4; }
            public Object getBuffer() { return null; }
        };
        // With size 4, passing 1 sets capacity 5 (size plus one), while passing 0 sets the given
        // 9.
        GrowableList.ensureCapacity(list, 9, 1, null);
        assertEquals(5, capacity[0]);
        GrowableList.ensureCapacity(list, 9, 0, null);
        assertEquals(9, capacity[0]);
        try {
            // A non-null last argument throws before setCapacity runs, so the recorded capacity
            // stays 9.
            GrowableList.ensureCapacity(list, 2, 0, new Object());
            throw new AssertionError("a marker must be refused");
        } catch (UnsupportedOperationException expected) {
            assertEquals(9, capacity[0]);
        }
    }

    @Test
    public void invalidationServiceAnswersEachTransactionCode() throws Exception {
        List<String> calls = new ArrayList<>();
        IMultiInstanceInvalidationService.Stub service = new IMultiInstanceInvalidationService.Stub() {
            public void broadcastInvalidation(int id, String[] tables) { calls.add("broadcast " + id + " " + String.join(",", tables)); }
            public void unregisterCallback(IMultiInstanceInvalidationCallback callback, int id) { calls.add("unregister " + id + " " + callback); }
            public int registerCallback(IMultiInstanceInvalidationCallback callback, String name) { calls.add("register " + name); return 42; }
        };
        String descriptor = "androidx.room.IMultiInstanceInvalidationService";
        // A local stub comes back from asInterface as itself, and a null binder gives null.
        assertSame(service, IMultiInstanceInvalidationService.Stub.asInterface(service));
        assertNull(IMultiInstanceInvalidationService.Stub.asInterface(null));

        // Every transaction starts with the interface token; code 1 then reads a binder and a
        // string, as registerCallback takes them.
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeStrongBinder(null);
        data.writeString("db");
        assertTrue(service.transact(1, data, reply, 0));
        // The reply is rewound and its exception header consumed before the returned int 42 can be
        // read.
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(42, reply.readInt());

        data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeStrongBinder(null);
        data.writeInt(7);
        // Code 2 reads a binder and then an int, so unregisterCallback gets a null callback and id
        // 7.
        assertTrue(service.transact(2, data, Parcel.obtain(), 0));

        data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeInt(3);
        data.writeStringArray(new String[]{"a", "b"});
        // Code 3 is sent one-way with no reply Parcel, which the stub must tolerate.
        assertTrue(service.transact(3, data, null, IBinder.FLAG_ONEWAY));

        reply = Parcel.obtain();
        // INTERFACE_TRANSACTION needs no token and writes the descriptor string into the reply.
        assertTrue(service.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);
        assertEquals(descriptor, reply.readString());
        // The calls arrive in transaction order, and the null binder from code 2 shows up as
        // "null".
        assertArrayEquals(new String[]{"register db", "unregister 7 null", "broadcast 3 a,b"}, calls.toArray());
    }

    @Test
    public void slideStartsAScreenAwayAndEndsInPlace() {
        // A LEFT slide coming in sits a full 480-pixel width away at progress 0 and at 0 by
        // progress 1. A DOWN slide going out at progress 0.5 of an 800 height is offset 400 in y
        // and 0 in x.
        SlideTransition in = SlideTransition.create(1, SlideTransition.LEFT, false, Interpolation.linear);
        assertEquals(480, in.offsetX(0, 480), 0.001f);
        assertEquals(0, in.offsetX(1, 480), 0.001f);
        SlideTransition out = SlideTransition.create(1, SlideTransition.DOWN, true, Interpolation.linear);
        assertEquals(400, out.offsetY(0.5f, 800), 0.001f);
        assertEquals(0, out.offsetX(0.5f, 480), 0.001f);
    }
}
