package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for RongCloud's ParcelUtils: writes an optional Parcelable and reads it back through
 * the class's CREATOR.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel out, Parcelable model) {
        out.writeInt(model == null ? 0 : 1);
        if (model != null) {
            model.writeToParcel(out, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() == 0) {
            return null;
        }
        try {
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) cls.getField("CREATOR").get(null);
            return creator.createFromParcel(in);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName() + " has no CREATOR", e);
        }
    }
}
