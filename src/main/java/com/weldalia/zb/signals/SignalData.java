/*
 * Carries one signal's status, type and value across a binder as a Parcelable. The type is fixed
 * at construction and gates every later change, so injectValue and set refuse values or signals of
 * another SignalType. Parcelling writes status and type by enum name, then the value, and CREATOR
 * reads them back in that order.
 */
package com.weldalia.zb.signals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signal's status, type and value, as it crosses the binder.
 */
public class SignalData implements Parcelable
{
    public SignalStatus mStatus;
    private final SignalType mType;
    private Object mValue;

    public SignalData(SignalStatus status, SignalType type, Object value)
    {
        mStatus = status;
        mType = type;
        mValue = value;
    }

    public Object extractValue()
    {
        return mValue;
    }

    /**
     * Keeps the value only when it is of this signal's type.
     */
    public boolean injectValue(Object value)
    {
        // Null is refused first. Otherwise 13.0f maps to TYPE_FLOAT and a float signal keeps it,
        // while the Integer 13 maps to TYPE_INT and is refused.
        if(value == null || SignalType.of(value) != mType)
            return false;
        mValue = value;
        return true;
    }

    /**
     * Takes the other's status and value when both are of the same type.
     */
    public boolean set(SignalData other)
    {
        // Status is not compared; only a matching type lets the other's status and value be
        // copied.
        if(other == null || other.mType != mType)
            return false;
        mStatus = other.mStatus;
        mValue = other.mValue;
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mStatus.name());
        dest.writeString(mType.name());
        dest.writeValue(mValue);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<SignalData> CREATOR = new Parcelable.Creator<SignalData>()
    {
        public SignalData createFromParcel(Parcel in)
        {
            return new SignalData(SignalStatus.valueOf(in.readString()), SignalType.valueOf(in.readString()),
                    in.readValue(SignalData.class.getClassLoader()));
        }

        public SignalData[] newArray(int size)
        {
            return new SignalData[size];
        }
    };

    @Override
    public String toString()
    {
        return "SignalData(" + mStatus + ", " + mType + ", " + mValue + ")";
    }
}
