// Stand-in for Google Play services base (com.google.android.gms.common.api): names a Play services API a GoogleApiClient connects to;
// not the real library.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
