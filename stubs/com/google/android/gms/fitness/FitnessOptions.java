// Stand-in for Google Fit (com.google.android.gms.fitness): the data types an app asks the user to share; not the real library.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions {

    private final Set<DataType> dataTypes;

    private FitnessOptions(Set<DataType> dataTypes) {
        this.dataTypes = Collections.unmodifiableSet(new LinkedHashSet<>(dataTypes));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The OAuth scopes reading these data types needs. */
    public List<Scope> getImpliedScopes() {
        Set<Scope> scopes = new LinkedHashSet<>();
        for (DataType type : dataTypes) {
            scopes.add(new Scope(type.getReadScope()));
        }
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final Set<DataType> dataTypes = new LinkedHashSet<>();

        private Builder() {}

        /** Asks for read access to the type. */
        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(dataTypes);
        }
    }
}
