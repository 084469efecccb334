// Stand-in for BlockCanary (com.github.moduth.blockcanary.BlockCanaryContext): the settings an app overrides for
// the main-thread stall monitor, with the library's defaults. Nothing in the app installs the monitor. Not the
// real library.
package com.github.moduth.blockcanary;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BlockCanaryContext {

    /** Names the build in reports, e.g. version code and name. */
    public String provideQualifier() {
        return "unknown";
    }

    public String provideUid() {
        return "uid";
    }

    public String provideNetworkType() {
        return "unknown";
    }

    /** A main-thread message taking longer than this many milliseconds counts as a stall. */
    public int provideBlockThreshold() {
        return 1000;
    }

    /** Folder, under external storage, where stall logs are written. */
    public String providePath() {
        return "/blockcanary/";
    }

    public boolean displayNotification() {
        return true;
    }

    /** Zips the logs into dest; returns whether it did. */
    public boolean zip(File[] src, File dest) {
        return false;
    }

    /** Uploads a zipped log; an app that wants uploads overrides this. */
    public void upload(File zippedFile) {
        throw new UnsupportedOperationException("upload is not set up");
    }

    /** Stalls whose stack holds one of these prefixes are not reported. */
    public List<String> provideWhiteList() {
        List<String> whiteList = new LinkedList<>();
        whiteList.add("org.chromium");
        return whiteList;
    }
}
