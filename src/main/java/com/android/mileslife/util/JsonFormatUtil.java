/*
 * Strips escape backslashes from a string and removes one surrounding pair of quotes.
 */
package com.android.mileslife.util;

import android.util.Log;

public class JsonFormatUtil {

    public static final String getJson(String str){
        String ret = str;
        // Runs of three backslashes are parked as a placeholder, so each run keeps exactly one
        // backslash once the rest are deleted; e.g. a\\\"b becomes a\"b.
        ret = ret.replaceAll("\\\\\\\\\\\\", "&slash");     // 先转形如：\\\的
        if(ret == null) {
            ret = str;
        }
        ret = ret.replaceAll("\\\\", "");                   // 再转形如：\的
        String noBackslash = ret;
        ret = ret.replaceAll("&slash", "\\\\");
        if(ret == null) {
            ret = noBackslash;
        }
        int len = ret.length();
        // Both ends must be quotes; e.g. "x" becomes x.
        if(len > 1 && ret.indexOf("\"") == 0 && ret.lastIndexOf("\"") == (len - 1)){ //去掉可能存在的前后引号
            ret = ret.substring(1, ret.length()-1);
        }else{
            Log.d("sie", "ret = " + ret);
        }
        return ret;
    }
}
