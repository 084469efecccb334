// Stand-in for pe.common.lang3.StringUtils, a renamed copy of Apache commons-lang3: delegates to
// org.apache.commons.lang3.StringUtils.
package pe.common.lang3;

public class StringUtils {
    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return org.apache.commons.lang3.StringUtils.equals(cs1, cs2);
    }

    public static boolean isNotBlank(CharSequence cs) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(cs);
    }
}
