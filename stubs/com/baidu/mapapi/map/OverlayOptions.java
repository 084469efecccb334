// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the description an Overlay is made from; not the real SDK.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {}

    /** Makes the overlay this description stands for. */
    abstract Overlay createOverlay();
}
