package com.obmevo.framework.util;

/**
 * Device helpers of the framework. The app's util.DeviceUtil extends it and adds its own.
 */
public class DeviceUtil {
}
