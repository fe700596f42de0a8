/*
 * Wraps a parameter's bytes and parcels them as one byte array. data starts empty rather than
 * null, so an unfilled instance parcels as an empty array. readFromParcel replaces the array with
 * the one read, so its length follows the sender's. CREATOR builds through that same method, so
 * both decode paths behave alike.
 */
package com.weldalia.zb.uds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parameter's bytes, written by the app or filled in by the service.
 */
public class ParamData implements Parcelable
{
    public byte[] data = new byte[0];

    public ParamData()
    {
    }

    public ParamData(byte[] data)
    {
        this.data = data;
    }

    public void readFromParcel(Parcel in)
    {
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<ParamData> CREATOR = new Parcelable.Creator<ParamData>()
    {
        public ParamData createFromParcel(Parcel in)
        {
            ParamData paramData = new ParamData();
            paramData.readFromParcel(in);
            return paramData;
        }

        public ParamData[] newArray(int size)
        {
            return new ParamData[size];
        }
    };
}
