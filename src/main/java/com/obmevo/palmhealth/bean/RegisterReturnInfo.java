package com.obmevo.palmhealth.bean;

/**
 * Element type of the register / SMS-code callbacks; the activities keep the reply fields themselves.
 */
public class RegisterReturnInfo {
}
