package com.obmevo.palmhealth.activity;

/**
 * Sets the password after registration (RegisterActivity passes "jmid"). Same job as
 * ChangePsdActivity, which reads "jmid" and posts common/lumm/{jmid}/{pwd}.
 */
public class SetPswActivity extends ChangePsdActivity {
}
