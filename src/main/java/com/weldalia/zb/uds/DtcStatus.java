/*
 * Holds one int DTC status and parcels it as that int; the no-argument constructor leaves it at 0.
 * readFromParcel refills an existing instance in place, while CREATOR builds a new one. This lets
 * a caller's empty DtcStatus be filled in, as CrossProcessTest's getDtcStatus call expects.
 */
package com.weldalia.zb.uds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A DTC's status, set by the app or filled in by the service.
 */
public class DtcStatus implements Parcelable
{
    public int status;

    public DtcStatus()
    {
    }

    public DtcStatus(int status)
    {
        this.status = status;
    }

    public void readFromParcel(Parcel in)
    {
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(status);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<DtcStatus> CREATOR = new Parcelable.Creator<DtcStatus>()
    {
        public DtcStatus createFromParcel(Parcel in)
        {
            return new DtcStatus(in.readInt());
        }

        public DtcStatus[] newArray(int size)
        {
            return new DtcStatus[size];
        }
    };
}
