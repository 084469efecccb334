package com.android.mileslife.model.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <b>Descriptions:</b> Cookie 名值表: 保持放入顺序, toString 给出 Cookie 头的写法 "a=1;b=2".
 * Keys are kept as given (a space left by the caller's split stays part of the name).
 */
public class CookieMap<K, V> extends LinkedHashMap<K, V> {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<K, V> e : entrySet()) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        return sb.toString();
    }
}
