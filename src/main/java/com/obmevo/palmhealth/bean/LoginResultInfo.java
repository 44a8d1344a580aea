package com.obmevo.palmhealth.bean;

/**
 * Element type of the login result callback; LoginActivity keeps the login fields itself.
 */
public class LoginResultInfo {
}
