/*
 * Holds one response code, fixed at construction, and parcels it as a single int that CREATOR
 * reads back into a new instance. The routine listeners in the example and CrossProcessTest answer
 * every request with code 0.
 */
package com.weldalia.zb.uds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app's response to a routine-control request: its UDS response code.
 */
public class RcResponse implements Parcelable
{
    public final int responseCode;

    public RcResponse(int responseCode)
    {
        this.responseCode = responseCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(responseCode);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<RcResponse> CREATOR = new Parcelable.Creator<RcResponse>()
    {
        public RcResponse createFromParcel(Parcel in)
        {
            return new RcResponse(in.readInt());
        }

        public RcResponse[] newArray(int size)
        {
            return new RcResponse[size];
        }
    };
}
