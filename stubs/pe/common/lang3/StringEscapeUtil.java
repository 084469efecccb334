// Stand-in for pe.common.lang3.StringEscapeUtil, a renamed copy of Apache commons-lang3: delegates to
// org.apache.commons.lang3.StringEscapeUtils.
package pe.common.lang3;

public class StringEscapeUtil {
    @SuppressWarnings("deprecation")
    public static String unescapeJson(String input) {
        return org.apache.commons.lang3.StringEscapeUtils.unescapeJson(input);
    }
}
