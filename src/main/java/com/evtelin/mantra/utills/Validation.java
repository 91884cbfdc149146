/*
 * Static checks on form input: five methods test only a string's length against a fixed threshold,
 * and one matches the platform's email pattern.
 */
package com.evtelin.mantra.utills;

import android.text.TextUtils;

public class Validation {


    public static boolean validateUsername(String fa_fname) {
        return fa_fname.length() > 0;
    }

    public static boolean minimumlength(String fa_fname) {
        // Passes only five or more characters, so "abcd" fails.
        return fa_fname.length() > 4;

    }

    public static boolean CONTACT_NUMBER(String fa_fname) {
        // Needs ten or more characters; a null argument throws here as in the other length checks.
        return fa_fname.length() > 9;
    }

    public static boolean validatePassword(String fa_pass) {
        return fa_pass.length() >= 1;
    }

    public static boolean validateMemberId(String fa_memberid) {
        return fa_memberid.length() > 0;
    }
    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false without trying the pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
