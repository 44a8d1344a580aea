// Stand-in for com.hyphenate.exceptions.HyphenateException (Easemob/Hyphenate chat SDK, see EMClient).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String desc) {
        super(errorCode + ": " + desc);
    }
}
