package com.obmevo.framework.bean;

/**
 * A date field (tag "date"). Shown as stored; the app's subclass reformats it in getShowString.
 */
public class DateTemplate extends BaseTemplate {
}
