// Stand-in for Google Play services base (com.google.android.gms.common.api): names a Play services API a GoogleApiClient connects to. An API is served on this
// machine only when a stand-in does its work without the Play services app (location does; sign-in and Fitness
// do not); not the real library.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;
    private final boolean served;

    public Api(String name, boolean served) {
        this.name = name;
        this.served = served;
    }

    public String getName() {
        return name;
    }

    /** Whether this API works here without the Play services app. */
    public boolean isServed() {
        return served;
    }
}
