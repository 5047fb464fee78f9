/*
 * Writes fields through one b_2 over a Parcel, rewinds the Parcel, and reads them back through a
 * second b_2. The first test writes values under field ids with setOutputField and finds them
 * again with readField in the same order. A missing id reports false. The second test writes with
 * no ids and shows that an empty byte array and a filled one read back as distinct values.
 */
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
        writer.setOutputField(1);
        writer.writeInt(42);
        writer.setOutputField(2);
        writer.writeString("ride");
        writer.setOutputField(3);
        // A null array is written as field 3 and must read back as null, not as an empty array.
        writer.writeByteArray(null);
        writer.setOutputField(5);
        writer.writeBoolean(true);
        // closeField ends the last open field, field 5, before the data is read.
        writer.closeField();

        // The reader starts from position 0 of the same Parcel the writer filled.
        parcel.setDataPosition(0);
        b_2 reader = new b_2(parcel);
        assertTrue(reader.readField(1));
        assertEquals(42, reader.readInt());
        assertTrue(reader.readField(2));
        assertEquals("ride", reader.readString());
        assertTrue(reader.readField(3));
        assertNull(reader.readByteArray());
        // id 4 was never written: the walk stops at 5, which sorts after it
        assertFalse(reader.readField(4));
        // The failed look-up for id 4 did not consume field 5, so it is still found here.
        assertTrue(reader.readField(5));
        assertTrue(reader.readBoolean());
        parcel.recycle();
    }

    @Test
    public void emptyAndFilledByteArraysStayApart() {
        Parcel parcel = Parcel.obtain();
        b_2 writer = new b_2(parcel);
        writer.writeByteArray(new byte[0]);
        writer.writeByteArray(new byte[] {7, 8});
        parcel.setDataPosition(0);
        b_2 reader = new b_2(parcel);
        // An empty array comes back as an empty array rather than null, and the array after it
        // still reads correctly.
        assertArrayEquals(new byte[0], reader.readByteArray());
        assertArrayEquals(new byte[] {7, 8}, reader.readByteArray());
        parcel.recycle();
    }
}
