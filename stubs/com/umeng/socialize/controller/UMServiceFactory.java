// Stand-in for the old UMeng share SDK v4 (com.umeng.socialize.controller.UMServiceFactory): one share service
// per descriptor; not the real SDK.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final Map<String, UMSocialService> SERVICES = new HashMap<>();

    public static UMSocialService getUMSocialService(String descriptor) {
        synchronized (SERVICES) {
            UMSocialService service = SERVICES.get(descriptor);
            if (service == null) {
                service = new UMSocialService(descriptor);
                SERVICES.put(descriptor, service);
            }
            return service;
        }
    }
}
