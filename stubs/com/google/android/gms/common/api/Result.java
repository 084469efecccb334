// Stand-in for Google Play services base (com.google.android.gms.common.api): anything that carries a Status; not the real library.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
