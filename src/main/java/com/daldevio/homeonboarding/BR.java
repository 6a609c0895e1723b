// Binding ids of the homeonboarding module (layout variables), as the data-binding compiler generates them.
package com.daldevio.homeonboarding;

public class BR {
  public static final int _all = 0;

  public static final int callbacks = 1;

  public static final int deviceDetails = 2;

  public static final int handler = 3;

  public static final int indeterminate = 4;

  public static final int item = 5;

  public static final int listener = 6;

  public static final int presenter = 7;

  public static final int stepDesc = 8;

  public static final int stepNumber = 9;

  public static final int stepProgress = 10;

  public static final int stepState = 11;

  public static final int view = 12;

  public static final int viewModel = 13;
}
