/*
 * Holds one GSL reading as a long and a validity flag, and parcels it as the long followed by the
 * flag as an int. The public constructor always marks the value valid, so ERROR, built through the
 * private one, is the only invalid instance this class makes. Identity checks against ERROR rely
 * on that.
 */
package com.weldalia.zb.signals.gsl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The value read for a GSL id. ERROR stands for no value, and comes back as ERROR itself when it
 * crosses the binder.
 */
public class GslValue implements Parcelable
{
    public static final GslValue ERROR = new GslValue(0, false);

    public final long value;
    public final boolean valid;

    public GslValue(long value)
    {
        this(value, true);
    }

    private GslValue(long value, boolean valid)
    {
        this.value = value;
        this.valid = valid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(value);
        dest.writeInt(valid ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<GslValue> CREATOR = new Parcelable.Creator<GslValue>()
    {
        public GslValue createFromParcel(Parcel in)
        {
            long value = in.readLong();
            // The long must be read before the flag, matching writeToParcel; when the flag is 0
            // the long is discarded.
            return in.readInt() != 0 ? new GslValue(value) : ERROR;
        }

        public GslValue[] newArray(int size)
        {
            return new GslValue[size];
        }
    };

    @Override
    public String toString()
    {
        return valid ? "GslValue(" + value + ")" : "GslValue.ERROR";
    }
}
