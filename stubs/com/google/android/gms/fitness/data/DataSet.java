// Stand-in for Google Fit (com.google.android.gms.fitness.data): the points read for a data type; not the real library.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataSet {

    private final DataType dataType;
    private final List<DataPoint> points;

    DataSet(DataType dataType, List<DataPoint> points) {
        this.dataType = dataType;
        this.points = new ArrayList<>(points);
    }

    /**
     * A day's total as HistoryClient answers it: one point holding the value in each field of the type, or no point when
     * the value is 0 (nothing recorded). The library builds sets from a DataSource instead.
     */
    public static DataSet total(DataType dataType, int value) {
        List<DataPoint> points = new ArrayList<>();
        if (value != 0) {
            Map<Field, Value> values = new HashMap<>();
            for (Field field : dataType.getFields()) {
                values.put(field, new Value(field.getFormat(), value));
            }
            points.add(new DataPoint(dataType, values));
        }
        return new DataSet(dataType, points);
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(points);
    }
}
