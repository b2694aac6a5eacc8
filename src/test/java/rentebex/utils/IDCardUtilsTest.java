/*
 * Checks IDCardValidate on 18-digit and 15-digit numbers together with a name; a blank or null
 * name, or a null number, fails.
 */
package rentebex.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ID card rules: 18 digits with check digit and real birth date (1900..today), the old 15-digit 19yy form, a name. */
public class IDCardUtilsTest {
    @Test
    public void eighteenDigitIdsNeedTheCheckDigitAndARealBirthDate() throws Exception {
        assertTrue(IDCardUtils.IDCardValidate("110105199003071239", "张三"));
        assertTrue(IDCardUtils.IDCardValidate("11010519491231002x", "张三"));
        assertTrue(IDCardUtils.IDCardValidate("110105200802291233", "张三"));
        // Differs from the first case only in its last digit, so a wrong check digit alone fails
        // the number.
        assertFalse(IDCardUtils.IDCardValidate("110105199003071238", "张三"));
        // 1990 is not a leap year, so 29 February 1990 is not a real birth date; 2008 in the third
        // case is.
        assertFalse(IDCardUtils.IDCardValidate("11010519900229123X", "张三"));
        assertFalse(IDCardUtils.IDCardValidate("110105190013011239", "张三"));
        // Month 13, a birth year in 2099 and a birth year of 1899 fail, and so does a number one
        // digit short.
        assertFalse(IDCardUtils.IDCardValidate("110105209901011234", "张三"));
        assertFalse(IDCardUtils.IDCardValidate("110105189912311237", "张三"));
        assertFalse(IDCardUtils.IDCardValidate("11010519900307123", "张三"));
    }

    @Test
    public void fifteenDigitIdsAreBornInThe1900sAndANameIsNeeded() throws Exception {
        assertTrue(IDCardUtils.IDCardValidate("110105900307123", "张三"));
        // A 15-digit number reads its year as 19yy, so 900230 would be 30 February 1990 and fails;
        // a letter in the last place also fails.
        assertFalse(IDCardUtils.IDCardValidate("110105900230123", "张三"));
        assertFalse(IDCardUtils.IDCardValidate("11010590030712X", "张三"));
        assertFalse(IDCardUtils.IDCardValidate("110105199003071239", " "));
        assertFalse(IDCardUtils.IDCardValidate("110105199003071239", null));
        assertFalse(IDCardUtils.IDCardValidate(null, "张三"));
    }
}
