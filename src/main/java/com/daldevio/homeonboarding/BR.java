// Binding ids of the homeonboarding module (layout variables), as the data-binding compiler generates them.
package com.daldevio.homeonboarding;

public class BR {
  public static final int _all = 0;

  public static final int callbacks = 1;

  public static final int deviceDetails = 2;

  public static final int handler = 3;

  public static final int presenter = 4;

  public static final int viewModel = 5;
}
