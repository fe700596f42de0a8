package com.weldalia.zb.signals;

/**
 * The type of a signal's value; each recognised type holds values of one boxed class.
 */
public enum SignalType
{
    TYPE_UNRECOGNISED(null),
    TYPE_INT(Integer.class),
    TYPE_LONG(Long.class),
    TYPE_FLOAT(Float.class),
    TYPE_DOUBLE(Double.class),
    TYPE_BYTE(Byte.class),
    TYPE_SHORT(Short.class),
    TYPE_BOOLEAN(Boolean.class),
    TYPE_CHAR(Character.class);

    private final Class<?> valueClass;

    SignalType(Class<?> valueClass)
    {
        this.valueClass = valueClass;
    }

    /**
     * The type of the given value: the one whose class it is, else TYPE_UNRECOGNISED.
     */
    public static SignalType of(Object value)
    {
        for(SignalType type : values())
        {
            if(type.valueClass != null && type.valueClass.isInstance(value))
                return type;
        }
        return TYPE_UNRECOGNISED;
    }
}
