/*
 * Serializes versioned fields into an Android Parcel and reads them back, framing each field with
 * a header of two ints: the field's total size in bytes, then its id. On writing, setOutputField
 * reserves the header and closeField patches in the size once the value is written, so each field
 * is closed by the next setOutputField call or a final closeField call. On reading, readField hops
 * from header to header by size until it finds the requested id, and leaves the parcel at that
 * field's value. createSubParcel builds a nested instance over the same Parcel that shares the
 * three method and class caches.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

class b_2 extends a {
    /**
     * Exclusive parcel offset where field scanning stops; the public constructor takes it from the
     * parcel's dataSize.
     */
    private final int endPosition;
    /**
     * Id from the most recently read field header; -1 before any header is read.
     */
    private int currentFieldId;
    /**
     * Id of the field being written, which also keys offsets; -1 means no field is open, so
     * closeField does nothing.
     */
    private int currentFieldPos;
    private final Parcel parcel;
    private final String prefix;
    /**
     * Parcel offset of the next field header to read; it starts at startPosition and advances by
     * each header's size.
     */
    private int readPosition;
    /**
     * Maps a written field id to the parcel offset of its header's size slot.
     */
    private final SparseIntArray offsets;
    private final int startPosition;

    /**
     * Starts at the parcel's current position, is bounded by its data size, and uses fresh empty
     * caches.
     */
    b_2(Parcel source) {
        this(source, source.dataPosition(), source.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        // The int before the bytes lets readByteArray size its array; an empty array writes 0 and
        // null writes -1.
        if(bytes != null) {
            this.parcel.writeInt(bytes.length);
            this.parcel.writeByteArray(bytes);
        }
        else {
            this.parcel.writeInt(-1);
        }
    }

    @Override
    protected void writeCharSequence(CharSequence text) {
        TextUtils.writeToParcel(text, this.parcel, 0);
    }

    @Override
    public void writeInt(int value) {
        this.parcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        this.parcel.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        this.parcel.writeString(value);
    }

    @Override
    public void closeField() {
        // The size covers the header too. A field whose header starts at 100 and holds one int
        // ends at 112, so 12 goes into the slot at 100, and then the position returns to 112 so
        // later writes append.
        if(this.currentFieldPos >= 0) {
            int fieldStart = this.offsets.get(this.currentFieldPos);
            int currentPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(fieldStart);
            this.parcel.writeInt(currentPosition - fieldStart);
            this.parcel.setDataPosition(currentPosition);
        }
    }

    @Override
    protected a createSubParcel() {
        // The child begins at the parcel's current position. If no header has been read yet
        // (readPosition still equals startPosition), it may scan to this instance's end; otherwise
        // it stops at readPosition, the end of the field that readField just found.
        return new b_2(this.parcel, this.parcel.dataPosition(), this.readPosition == this.startPosition ? this.endPosition : this.readPosition, this.prefix + "  ", this.readCache, this.writeCache, this.parcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        if(this.parcel.readInt() != 0) {
            return true;
        }

        return false;
    }

    @Override
    public byte[] readByteArray() {
        int length = this.parcel.readInt();
        // A length of -1, written by writeByteArray for null, reads back as null.
        if(length < 0) {
            return null;
        }

        byte[] bytes = new byte[length];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override
    public boolean readField(int fieldId) {
        // Each pass first checks the last header read; a match returns true with the parcel just
        // past that header, at the field's value.
        while(this.readPosition < this.endPosition) {
            if(this.currentFieldId == fieldId) {
                return true;
            }

            // Returns false without advancing when the current id's decimal string compares
            // greater than the requested id's, so a later call for an id that sorts before the
            // current one cannot find it.
            if(String.valueOf(this.currentFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }

            this.parcel.setDataPosition(this.readPosition);
            // Reading the header moves the parcel past both ints, onto this field's value, while
            // readPosition jumps by fieldSize, for example from 100 to 112, to the next header.
            int fieldSize = this.parcel.readInt();
            this.currentFieldId = this.parcel.readInt();
            this.readPosition += fieldSize;
        }

        // When the loop stops at endPosition, the last header read may still be the requested
        // field.
        if(this.currentFieldId != fieldId) {
            return false;
        }

        return true;
    }

    @Override
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // This class's class loader resolves the Parcelable's class.
        return this.parcel.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public void setOutputField(int fieldId) {
        this.closeField();
        this.currentFieldPos = fieldId;
        // Remembers where the header starts so that closeField() can later write the real size there.
        this.offsets.put(this.currentFieldPos, this.parcel.dataPosition());
        // Placeholder size. It is overwritten when the next field starts or when closeField() is called.
        this.writeInt(0);
        this.writeInt(this.currentFieldPos);
    }

    @Override
    public void writeBoolean(boolean value) {
        // Booleans are written as 1 or 0. readBoolean() treats any nonzero int as true.
        this.parcel.writeInt(value ? 1 : 0);
    }

    private b_2(Parcel source, int start, int end, String prefix, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.offsets = new SparseIntArray();
        this.currentFieldPos = -1;
        this.readPosition = 0;
        this.currentFieldId = -1;
        this.parcel = source;
        this.startPosition = start;
        this.endPosition = end;
        // The first readField call reads the header at the start of the field area.
        this.readPosition = this.startPosition;
        this.prefix = prefix;
    }
}
