/*
 * Holds one SignalData and reads or writes its value as type T, with a constructor that picks the
 * SignalType from a boxed value's runtime class.
 */
package com.weldalia.zb.signals;

public class Signal<T>
{
    public SignalData mData;

    public Signal(SignalData data)
    {
        mData = data;
    }

    /**
     * value must not be null, since its class name is read; for example, a Long 7L gives
     * TYPE_LONG, while a String stays TYPE_UNRECOGNISED, and the status always starts as
     * STATUS_OK.
     */
    public Signal(T value)
    {
        String name = value.getClass().getName();
        SignalType type = SignalType.TYPE_UNRECOGNISED;
        switch(name)
        {
        case "java.lang.Integer":
            type = SignalType.TYPE_INT;
            break;

        case "java.lang.Long":
            type = SignalType.TYPE_LONG;
            break;

        case "java.lang.Float":
            type = SignalType.TYPE_FLOAT;
            break;

        case "java.lang.Double":
            type = SignalType.TYPE_DOUBLE;
            break;

        case "java.lang.Byte":
            type = SignalType.TYPE_BYTE;
            break;

        case "java.lang.Short":
            type = SignalType.TYPE_SHORT;
            break;

        case "java.lang.Boolean":
            type = SignalType.TYPE_BOOLEAN;
            break;

        case "java.lang.Character":
            type = SignalType.TYPE_CHAR;
            break;
        }
        mData = new SignalData(SignalStatus.STATUS_OK, type, value);
    }

    public T getValue()
    {
        // The cast to T is unchecked, so a type mismatch surfaces only where the caller uses the
        // result.
        return (T)mData.extractValue();
    }

    public boolean setValue(T val)
    {
        return mData.injectValue(val);
    }

    public boolean setValue(SignalData data)
    {
        return mData.set(data);
    }

    public SignalStatus getStatus()
    {
        return mData.mStatus;
    }

    public void setStatus(SignalStatus sigStatus)
    {
        mData.mStatus = sigStatus;
    }
}
