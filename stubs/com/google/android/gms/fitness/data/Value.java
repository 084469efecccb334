// Stand-in for Google Fit (com.google.android.gms.fitness.data): the value of one field in a data point; not the real library.
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private final float number;

    Value(int format, float number) {
        this.format = format;
        this.number = number;
    }

    /** The value of an integer field; IllegalStateException for a float field. */
    public int asInt() {
        if (format != Field.FORMAT_INT32) throw new IllegalStateException("Value is not in int format");
        return (int) number;
    }
}
