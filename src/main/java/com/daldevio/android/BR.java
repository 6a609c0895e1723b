// Binding ids of the app module (layout variables and @Bindable properties), as the data-binding compiler generates them.
package com.daldevio.android;

public class BR {
  public static final int _all = 0;

  public static final int callback = 1;

  public static final int error = 2;

  public static final int handler = 3;

  public static final int listener = 4;

  public static final int valid = 5;

  public static final int value = 6;

  public static final int viewModel = 7;
}
