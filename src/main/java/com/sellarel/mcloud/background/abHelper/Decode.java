/*
 * Native helpers backed by the measure library, which is loaded once when the class initializes.
 */
package com.sellarel.mcloud.background.abHelper;

public class Decode
{
  public static native Reply[] decode(byte[] arrayOfByte, int offset, int length);
  public static native int[] getSend(int paramInt1, int paramInt2);
  static
  {
    System.loadLibrary("measure");
  }
}
