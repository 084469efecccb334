// Stand-in for the UnionPay SDK (com.unionpay.UPQuerySEPayInfoCallback): the answer to a wallet (SE pay) query;
// not the real SDK.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String spName, String aidCodeType, int cardNumbers, Bundle extInfo);

    void onError(String errorCode, String errorMsg, String aidCodeType, String spName);
}
