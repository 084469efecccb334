// Stand-in for the UMeng update SDK (com.umeng.update.UpdateResponse): the answer of an update check; not the
// real SDK.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
}
