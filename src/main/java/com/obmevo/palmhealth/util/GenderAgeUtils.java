package com.obmevo.palmhealth.util;

import java.util.Calendar;

/**
 * 性别获取
 */

public class GenderAgeUtils {
    /**
     * Requires a non-null argument, because trim() runs before any check. Returns "" unless the
     * trimmed value has exactly 15 or 18 characters.
     */
    public static String execute(String uniqueString) {
        String result = "";
        uniqueString = uniqueString.trim();

        if (uniqueString != null && (uniqueString.length() == 15 || uniqueString.length() == 18)) {
            if (uniqueString.length() == 15 || uniqueString.length() == 18) {
                String lastString = uniqueString.length() == 18 ? uniqueString.substring(16, 17) : uniqueString.substring(uniqueString.length() - 1, uniqueString.length());
                // The gender character is the 17th for 18 characters and the last for 15. A gender
                // character of x or e, in either case, gives "男". Any other gender character
                // must be a digit, or Integer.valueOf throws NumberFormatException.
                if (lastString.trim().toLowerCase().equals("x") || lastString.trim().toLowerCase().equals("e")) {
                    result = "男";
                } else {
                    int sex = (Integer.valueOf(lastString)) % 2;
                    // An odd gender digit gives "男" and an even one gives "女". For example, 7 gives
                    // "男" and 4 gives "女".
                    result = sex == 0 ? "女" : "男";
                }
            } else {
                result = "";
            }
        } else {
            result = "";
        }

        return result;
    }


    /** 根据用户身份证跟踪是男还是女
     *
     * @return 0:女 1：男
     */
    public static String getGenderByIdCard(String CardID)
    {
        // Reads only the 17th character, so CardID needs at least 17 characters. An odd digit
        // gives "1", so 3 gives "1".
        String sCardNum = CardID.substring(16, 17);
        String sGender;
        if(Integer.parseInt(sCardNum) % 2 != 0){
            sGender = "1";
        }else{
            sGender = "0";
        };
        return sGender;
    }
    /** 获取用户身份证，得到用户年龄
     */
    public static int getAgeByIdCard(String CardID)
    {
        Calendar cal = Calendar.getInstance();
        String year = CardID.substring(6, 10);
        int iCurrYear = cal.get(Calendar.YEAR);
        // Subtracts calendar years, then one more if the birthday is still ahead this year.
        int age = iCurrYear - Integer.valueOf(year);
        int month = Integer.parseInt(CardID.substring(10, 12));
        int day = Integer.parseInt(CardID.substring(12, 14));
        int currMonth = cal.get(Calendar.MONTH) + 1;
        if (currMonth < month || (currMonth == month && cal.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * 获取身份证上的年份yyyy
     */
    public static String getYearByIdCard(String CardID){
       // Characters 6 to 9. The month and day getters below read 10 to 11 and 12 to 13, so CardID
       // needs at least 14 characters.
       return CardID.substring(6, 10);
    }

    /**
     * 获取身份证上的月份MM
     */
    public static String getMonthByIdCard(String CardID){
       return CardID.substring(10, 12);
    }

    /**
     * 获取身份证上的日期dd
     */
    public static String getDateByIdCard(String CardID){
        return CardID.substring(12, 14);
    }

}
