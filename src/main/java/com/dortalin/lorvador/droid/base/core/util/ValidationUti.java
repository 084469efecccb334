/*
 * Static checks on user-entered text, each using a regex compiled once and matched against the
 * whole string.
 */
package com.dortalin.lorvador.droid.base.core.util;

import java.util.regex.Pattern;

public class ValidationUti {



    private final static Pattern email_pattern = Pattern.compile("[^+^@^.]+.*?[^.]@[^.]+?.*");
    private final static Pattern english_pattern = Pattern.compile("^[A-Za-z]+$");

    public static boolean isEmail(String email) {

        return email_pattern.matcher(email).matches();
    }

    public static boolean isEnglish(String english) {
        // A null input returns false; the empty string also fails because the pattern needs at
        // least one ASCII letter, so "abc" passes and "ab1" does not.
        return english != null && english_pattern.matcher(english).matches();
    }



}
