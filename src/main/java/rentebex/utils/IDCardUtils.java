/*
 * Validates a name and ID number pair by format, check digit and birth date; the name only needs
 * to be non-blank.
 */
package rentebex.utils;

import java.text.ParsePosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Resident ID card check: 18 digits (last may be X) with a valid birth date and check digit, or
 * the old 15-digit form with a valid 19yy birth date.
 */
public class IDCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean IDCardValidate(String idNumber, String name) throws ParseException {
        if (name == null || name.trim().length() == 0 || idNumber == null) return false;
        String id = idNumber.trim().toUpperCase();
        String birth;
        if (id.length() == 18) {
            if (!id.matches("\\d{17}[0-9X]")) return false;
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The first 17 digits times WEIGHTS are summed, and sum % 11 indexes CHECK_CODES; a
            // remainder of 2 expects X as the last character.
            if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) return false;
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) return false;
            // The 15-digit form stores a two-digit year, so 19 is prefixed to get eight digits.
            birth = "19" + id.substring(6, 12);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible values such as month 13 or day 32 instead of
        // rolling them over.
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date birthDate = format.parse(birth, pos);
        if (birthDate == null || pos.getIndex() != birth.length()) return false;
        // Today is formatted and reparsed to drop the time of day, so a birth date of today still
        // passes.
        Date today = format.parse(format.format(new Date()));
        // 出生日期不能晚于今天，也不早于1900年
        return !birthDate.after(today) && birth.compareTo("19000101") >= 0;
    }
}
