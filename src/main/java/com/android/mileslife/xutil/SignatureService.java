package com.android.mileslife.xutil;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a payload object: an HMAC-SHA256 over the fields that carry
 * {@code @IsSignatureField(IsSignature = true)}, keyed with the material in the asset
 * {@value #KEY_ASSET}.
 * <p>
 * The signed text is "name=value" for each marked field (a null value as ""), sorted by field
 * name and joined with '&', e.g. "day=20240101&device=..&steps=1200&token=..&user=..". The result
 * is the lowercase hex of the HMAC.
 * <p>
 * The key is not part of the code. When the asset is missing or empty, signature() throws an
 * IOException and nothing is signed, so the caller sends no payload.
 */
public class SignatureService {

    static final String KEY_ASSET = "sign/step_sign.key";

    private static final String ALGORITHM = "HmacSHA256";

    public String signature(AssetManager assets, Object body)
            throws IOException, GeneralSecurityException, IllegalAccessException {
        byte[] key = readKey(assets);
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key, ALGORITHM));
        byte[] digest = mac.doFinal(signedText(body).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * The text that is signed, from the marked fields of body's class and its superclasses.
     */
    String signedText(Object body) throws IllegalAccessException {
        Map<String, String> fields = new TreeMap<>();
        for (Class<?> c = body.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                IsSignatureField mark = f.getAnnotation(IsSignatureField.class);
                if (mark == null || !mark.IsSignature() || fields.containsKey(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(body);
                fields.put(f.getName(), value == null ? "" : String.valueOf(value));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * The key bytes of the asset, without a trailing line break.
     */
    private byte[] readKey(AssetManager assets) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = assets.open(KEY_ASSET)) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            throw new IOException("signing key asset " + KEY_ASSET + " is empty");
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
