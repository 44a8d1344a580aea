/*
 * Declares a class with no fields or methods.
 */
package com.obmevo.palmhealth.bean;

public class FypgInfo {
}
