/*
 * Parcelable with no fields: writeToParcel writes nothing and CREATOR makes a new empty object
 * without reading anything, so both sides agree.
 */
package net.fenrezo.android.common.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The work part of a push message.
 */
public class M_Push_Work implements Parcelable {

    public static final Parcelable.Creator<M_Push_Work> CREATOR = new Parcelable.Creator<M_Push_Work>() {
        @Override
        public M_Push_Work createFromParcel(Parcel source) {
            return new M_Push_Work();
        }

        @Override
        public M_Push_Work[] newArray(int size) {
            return new M_Push_Work[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added later must be written here and read back in the same order in
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
