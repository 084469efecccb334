// Stand-in for Google Fit (com.google.android.gms.fitness.data): one reading of a data type, with a value per field; not the real library.
package com.google.android.gms.fitness.data;

import java.util.Map;

public final class DataPoint {

    private final DataType dataType;
    private final Map<Field, Value> values;

    DataPoint(DataType dataType, Map<Field, Value> values) {
        this.dataType = dataType;
        this.values = values;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** The value of a field of this point's type; IllegalArgumentException for any other field. */
    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) throw new IllegalArgumentException(field + " not a field of " + dataType);
        return value;
    }
}
