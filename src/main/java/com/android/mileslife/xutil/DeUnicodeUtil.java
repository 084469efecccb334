package com.android.mileslife.xutil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes "\\uXXXX" escapes in server JSON and in values returned by WebView.evaluateJavascript.
 */
public class DeUnicodeUtil {

    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private DeUnicodeUtil() {
    }

    /**
     * Text ready for a JSON parser. A JavaScript result that is a quoted string literal
     * ("\"{\\\"title\\\":...}\"") is unquoted and fully unescaped. Other text (JSON as the server
     * sends it) has its "\\uXXXX" escapes decoded, except those for '"', '\\' and control
     * characters, which must stay escaped inside JSON strings. Null and the text "null" give null.
     */
    public static String unescape(String src) {
        if (src == null || src.equals("null")) {
            return null;
        }
        String literal = unquote(src);
        if (literal != null) {
            return literal;
        }
        Matcher m = UNICODE.matcher(src);
        StringBuffer sb = new StringBuffer(src.length());
        while (m.find()) {
            char c = (char) Integer.parseInt(m.group(1), 16);
            String rep = (c == '"' || c == '\\' || c < 0x20) ? m.group() : String.valueOf(c);
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Every "\\uXXXX" escape becomes its character; a quoted string literal from a script is
     * unquoted first. Null stays null.
     */
    public static String unAscii(String src) {
        if (src == null) {
            return null;
        }
        String literal = unquote(src);
        if (literal != null) {
            return literal;
        }
        Matcher m = UNICODE.matcher(src);
        StringBuffer sb = new StringBuffer(src.length());
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The content of a JSON string literal, or null when src is not one.
     */
    private static String unquote(String src) {
        String t = src.trim();
        if (t.length() < 2 || t.charAt(0) != '"' || t.charAt(t.length() - 1) != '"') {
            return null;
        }
        try {
            return new JSONArray("[" + t + "]").getString(0);
        } catch (JSONException e) {
            return null;
        }
    }
}
