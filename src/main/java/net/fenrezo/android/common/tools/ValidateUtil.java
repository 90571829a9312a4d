/*
 * Checks strings with simple length tests and regular expressions: phone numbers, email addresses
 * and decimal numbers, plus masking a phone number and naming its carrier by number prefix. Null
 * or empty input makes each boolean check return false.
 */
package net.fenrezo.android.common.tools;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

    public static boolean isPhoneNumber(@Nullable String phoneNumber) {
        // Only the length of 11 and a leading "1" are checked; the other characters may be
        // anything.
        return phoneNumber != null && !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11 && phoneNumber.startsWith("1");
    }

    public static boolean isEmail(String email) {
        boolean ret = true;
        try {
            // The local part starts with a letter, digit or underscore, allows single '-', '|' or
            // '.' separators, and ends in a letter or digit. After the @ come dot-terminated
            // domain labels, each with at most one hyphen group, and a final part of two or more
            // letters.
            String formatEmail = "^[a-z0-9A-Z_]([-|\\.]?[a-z0-9A-Z_])*[-|\\.]?[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern ptn = Pattern.compile(formatEmail);
            Matcher mc = ptn.matcher(email);
            ret = mc.matches();
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public static boolean isNumeric(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Accepts an optional sign, then digits with an optional fraction, or a bare fraction such
        // as ".5". "5." and exponents are rejected.
        String format = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$";
        Pattern pattern = Pattern.compile(format);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && isPhoneNumber(phone)) {
            try {
                // Keeps the first three and last four characters: "13812345678" becomes
                // "138****5678". Input that is not a phone number comes back unchanged.
                phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            } catch (Exception e) {

            }
        }
        return phone;
    }

    public static String getCarrier(String phone) {
        // The patterns are tried in order and the first match decides; if none matches, the
        // unknown-carrier label is kept.
        String carrier = "未知运营商";
        if (isChinaMobile(phone)) {
            carrier = "中国移动";
        } else if(isChinaUnicom(phone)) {
            carrier = "中国联通";
        } else if(isChinaTelecom(phone)) {
            carrier = "中国电信";
        }
        return carrier;
    }

    public static boolean isChinaMobile(String number) {
        // Only the 134 branch demands exactly eleven digits. The other prefixes accept any number
        // of digits after them, even none.
        String regExp = "^134[0-8]\\d{7}$|^(?:13[5-9]|147|15[0-27-9]|178|18[2-478])\\d*$";
        return matches(number, regExp);
    }

    public static boolean isChinaUnicom(String number) {
        String regExp = "^(?:13[0-2]|145|15[56]|176|18[56])\\d*$";
        return matches(number, regExp);
    }

    public static boolean isChinaTelecom(String number) {
        String regExp = "^(?:133|153|177|18[019])\\d*$";
        return matches(number, regExp);
    }

    private static boolean matches(String phone, String regExp) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // The pattern is compiled again on each call.
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }
}
