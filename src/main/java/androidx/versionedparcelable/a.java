/*
 * Abstract base of a versioned parcel: it holds three name-keyed maps of reflected methods and
 * classes, and declares the typed reads and writes, the field calls and createSubParcel that a
 * concrete parcel implements on its Parcel.
 */
package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * The base of b_2: the three caches that a parcel and its children share, and the field reads and
 * writes that a subclass makes on its Parcel.
 */
public abstract class a {
    /**
     * Maps a String key to a reflected Method; writeCache and parcelizerCache below are kept the
     * same way, the last holding Class objects.
     */
    protected final ArrayMap<String, Method> readCache;
    protected final ArrayMap<String, Method> writeCache;
    protected final ArrayMap<String, Class> parcelizerCache;

    /**
     * Stores the three maps by reference without copying, so every parcel built with the same maps
     * sees the entries that any of them adds.
     */
    public a(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }

    public abstract void writeByteArray(byte[] bytes);

    protected abstract void writeCharSequence(CharSequence text);

    public abstract void writeInt(int value);

    public abstract void writeParcelable(Parcelable value);

    public abstract void writeString(String value);

    public abstract void closeField();

    /**
     * Protected and abstract, so each subclass alone decides how its child parcel is built and
     * which caches it gets.
     */
    protected abstract a createSubParcel();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    protected abstract CharSequence readCharSequence();

    public abstract boolean readField(int fieldId);

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract void setOutputField(int fieldId);

    public abstract void writeBoolean(boolean value);
}
