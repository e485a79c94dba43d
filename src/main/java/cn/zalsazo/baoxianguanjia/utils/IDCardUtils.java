package cn.zalsazo.baoxianguanjia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号工具: 18-digit cards (17 digits + check digit 0-9/X) and old 15-digit cards.
 * Birth date, gender and age are read from the format alone, without the check digit.
 */
public class IDCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IDCardUtils() {
    }

    /**
     * 18 digits: digits, a real birth date not in the future, and the right check digit.
     * 15 digits: digits and a real birth date.
     */
    public static boolean validateCard(String idCard) {
        Date birth = getBirthDate(idCard);
        if (birth == null || birth.after(new Date())) {
            return false;
        }
        if (idCard.length() == 15) {
            return true;
        }
        return Character.toUpperCase(idCard.charAt(17)) == getCheckCode(idCard.substring(0, 17));
    }

    /**
     * "男" for an odd sequence digit (17th of 18, 15th of 15), "女" for even, "" otherwise.
     */
    public static String getGenderByIdCard(String idCard) {
        if (getBirthDate(idCard) == null) {
            return "";
        }
        return genderOf(idCard.charAt(idCard.length() == 18 ? 16 : 14));
    }

    /**
     * Full years since the birth date; 0 when the card cannot be read.
     */
    public static int getAgeByIdCard(String idCard) {
        Date birth = getBirthDate(idCard);
        if (birth == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One less until this year's birthday has come.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /**
     * Birth date as yyyy-MM-dd; "" when the card cannot be read.
     */
    public static String getBirthByIdCard(String idCard) {
        Date birth = getBirthDate(idCard);
        return birth == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(birth);
    }

    /**
     * Gender from a masked card such as "1101**********1234", where the sequence digit is still
     * visible; "" when that digit is hidden or the length is not 15/18.
     */
    public static String getSexFromHiddenIdCard(String idCard) {
        if (idCard == null) {
            return "";
        }
        if (idCard.length() == 18) {
            return genderOf(idCard.charAt(16));
        } else if (idCard.length() == 15) {
            return genderOf(idCard.charAt(14));
        }
        return "";
    }

    private static String genderOf(char c) {
        if (c < '0' || c > '9') {
            return "";
        }
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    private static char getCheckCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    /**
     * Birth date of a well-formed card, or null.
     */
    private static Date getBirthDate(String idCard) {
        String birth;
        if (idCard == null) {
            return null;
        } else if (idCard.length() == 18 && idCard.matches("\\d{17}[\\dXx]")) {
            birth = idCard.substring(6, 14);
        } else if (idCard.length() == 15 && idCard.matches("\\d{15}")) {
            birth = "19" + idCard.substring(6, 12);
        } else {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setLenient(false);
        try {
            return sdf.parse(birth);
        } catch (ParseException e) {
            return null;
        }
    }
}
