package com.obmevo.palmhealth.util;

/**
 * 性别获取
 */

public class GenderUtils {
    /**
     * Follows the same rules as GenderAgeUtils.execute. The input must be non-null, and the result
     * is "" unless it has 15 or 18 characters after trimming. The gender character is the 17th of 18
     * characters and the last of 15; an x or e there gives "男", otherwise digit parity decides.
     */
    public static String execute(String uniqueString) {
        String result = "";
        uniqueString = uniqueString.trim();

        if (uniqueString != null && (uniqueString.length() == 15 || uniqueString.length() == 18)) {
            if (uniqueString.length() == 15 || uniqueString.length() == 18) {
                String lastString = uniqueString.length() == 18 ? uniqueString.substring(16, 17) : uniqueString.substring(uniqueString.length() - 1, uniqueString.length());
                if (lastString.trim().toLowerCase().equals("x") || lastString.trim().toLowerCase().equals("e")) {
                    result = "男";
                } else {
                    int sex = (Integer.valueOf(lastString)) % 2;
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
}
