package androidx.versionedparcelable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {

    @Test
    public void fieldsReadBackThroughTheirHeadersInOrder() {
        Parcel parcel = Parcel.obtain();
        b_2 writer = new b_2(parcel);
        writer.w(1);
        writer.E(42);
        writer.w(2);
        writer.I("ride");
        writer.w(3);
        writer.A(null);
        writer.w(5);
        writer.y(true);
        writer.a();

        parcel.setDataPosition(0);
        b_2 reader = new b_2(parcel);
        assertTrue(reader.m(1));
        assertEquals(42, reader.o());
        assertTrue(reader.m(2));
        assertEquals("ride", reader.s());
        assertTrue(reader.m(3));
        assertNull(reader.i());
        // id 4 was never written: the walk stops at 5, which sorts after it
        assertFalse(reader.m(4));
        assertTrue(reader.m(5));
        assertTrue(reader.g());
        parcel.recycle();
    }

    @Test
    public void emptyAndFilledByteArraysStayApart() {
        Parcel parcel = Parcel.obtain();
        b_2 writer = new b_2(parcel);
        writer.A(new byte[0]);
        writer.A(new byte[] {7, 8});
        parcel.setDataPosition(0);
        b_2 reader = new b_2(parcel);
        assertArrayEquals(new byte[0], reader.i());
        assertArrayEquals(new byte[] {7, 8}, reader.i());
        parcel.recycle();
    }
}
