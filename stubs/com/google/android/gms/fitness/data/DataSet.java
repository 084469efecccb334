// Stand-in for Google Fit (com.google.android.gms.fitness.data): the points read for a data type; not the real library.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {

    private final DataType dataType;
    private final List<DataPoint> points;

    DataSet(DataType dataType, List<DataPoint> points) {
        this.dataType = dataType;
        this.points = new ArrayList<>(points);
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
