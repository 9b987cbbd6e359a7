/*
 * Integer ids for data-binding properties; the mapper turns each id back into its name.
 */
package com.jalnetro.jalnetro;

public class BR {
  public static final int _all = 0;

  public static final int isPostcodeEmpty = 2;

  public static final int item = 1;
}
