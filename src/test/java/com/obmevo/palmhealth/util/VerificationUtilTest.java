/*
 * Checks VerificationUtil.validate_effective, which returns an empty string for a valid number and
 * otherwise a message naming the rule that was broken.
 */
package com.obmevo.palmhealth.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ID-card rule registration rests on: length, digits, birth date, region, check character. */
public class VerificationUtilTest {

    @Test
    public void acceptsValidNumbersAndNamesEachFault() {
        assertEquals("", VerificationUtil.validate_effective("330102199001011234"));
        // A lowercase x is accepted as the check character, and 15-digit numbers also pass. Each
        // failing case differs from a valid number in a single respect: 17 digits, an X among the
        // first 17, February 30, region 99, or a changed last digit.
        assertEquals("", VerificationUtil.validate_effective("11010519491231002x"));
        assertEquals("", VerificationUtil.validate_effective("330102900101123"));
        assertEquals("身份证长度必须为15或者18位！", VerificationUtil.validate_effective("33010219900101123"));
        assertEquals("15位身份证都应该为数字，18位身份证都应该前17位应该都为数字！",
                VerificationUtil.validate_effective("3301021990010112X4"));
        assertEquals("身份证日期验证无效！", VerificationUtil.validate_effective("330102199002301234"));
        assertEquals("身份证地区编码错误!", VerificationUtil.validate_effective("990102199001011234"));
        assertEquals("身份证最后一位校验码有误！", VerificationUtil.validate_effective("330102199001011235"));
    }
}
