package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * The base of b_2: the three caches that a parcel and its children share, and the field reads and
 * writes that a subclass makes on its Parcel.
 */
public abstract class a {
    protected final ArrayMap<String, Method> a;
    protected final ArrayMap<String, Method> b;
    protected final ArrayMap<String, Class> c;

    public a(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        this.a = readCache;
        this.b = writeCache;
        this.c = parcelizerCache;
    }

    public abstract void A(byte[] bytes);

    protected abstract void C(CharSequence text);

    public abstract void E(int value);

    public abstract void G(Parcelable value);

    public abstract void I(String value);

    public abstract void a();

    protected abstract a b();

    public abstract boolean g();

    public abstract byte[] i();

    protected abstract CharSequence k();

    public abstract boolean m(int fieldId);

    public abstract int o();

    public abstract <T extends Parcelable> T q();

    public abstract String s();

    public abstract void w(int fieldId);

    public abstract void y(boolean value);
}
