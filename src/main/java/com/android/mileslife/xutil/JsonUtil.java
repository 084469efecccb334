/*
 * Helpers that read JSON values as strings. nonNullNumberVal stringifies whatever is stored under
 * a key and returns "" when the key is absent. nonUnicodeVal applies JSON-style escaping only to
 * strings containing a 'u' followed by digits.
 */
package com.android.mileslife.xutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JsonUtil
{
  public String nonNullNumberVal(JSONObject json, String name)
  {
    // nonNullNumberVal方法可以得到数值类型的值
    // 不为空得到该值的字符串，为空得到空字符串""
    Object obj = json.opt(name);
    if (obj != null)
    {
      // Integer and Long print without a decimal, while Float and Double keep one, so 5 gives "5"
      // and 5.0 gives "5.0". Other Number types go through double.
      if (obj instanceof Integer)
        return Integer.toString((Integer) obj);
      else if (obj instanceof Float)
        return Float.toString((Float) obj);
      else if (obj instanceof Long)
        return Long.toString((Long) obj);
      else if (obj instanceof Double)
        return Double.toString((Double) obj);
      else if (obj instanceof Number)
        return Double.toString(((Number) obj).doubleValue());
      else
        return obj.toString();
    }

    return "";
  }

  private static boolean hasUDigits(String content)
  {
    // The lookbehind needs digits right after a 'u', so "u12" and "menu5" match but "u" alone does
    // not.
    Pattern pat = Pattern.compile("(?<=u)\\d+");
    Matcher mch = pat.matcher(content);
    return mch.find();
  }

  // 字符串中含有u加数字时，对其做转义处理
  public String nonUnicodeVal(String content)
  {
    return hasUDigits(content) ? this.escape(content) : content;
  }

  // 把控制字符以及引号、斜杠、反斜杠转为转义序列
  private String escape(String value)
  {
    final int len = value.length();
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < len; i++)
    {
      char ch = value.charAt(i);
      switch (ch)
      {
        case '\b':
          sb.append("\\b");
          break;
        case '\t':
          sb.append("\\t");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\f':
          sb.append("\\f");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '"':
        case '\\':
        case '/':
          sb.append('\\').append(ch);
          break;
        default:
          if (ch <= '\037')
            sb.append(String.format("\\u%04x", (int) ch));
          else
            sb.append(ch);
      }
    }

    return sb.toString();
  }
}
