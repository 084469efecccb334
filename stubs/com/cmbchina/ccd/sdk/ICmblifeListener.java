// Stand-in for the CMB Life payment SDK (com.cmbchina.ccd.sdk.ICmblifeListener): the result of a CMB Life request,
// by the request code given to startCmblife; not the real SDK.
package com.cmbchina.ccd.sdk;

import java.util.Map;

public interface ICmblifeListener {
    void onCmblifeCallBack(String requestCode, Map<String, String> result);
}
