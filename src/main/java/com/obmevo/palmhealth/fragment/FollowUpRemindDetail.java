/*
 * Declares an empty class with no fields or methods.
 */
package com.obmevo.palmhealth.fragment;

public class FollowUpRemindDetail {}
