// Binding ids of the device set-up module (layout variables and @Bindable properties), as the data-binding compiler generates them.
package com.daldevio.devicesetup;

public class BR {
  public static final int _all = 0;

  public static final int callback = 1;

  public static final int error = 2;

  public static final int valid = 3;

  public static final int value = 4;

  public static final int viewModel = 5;

  public static final int vm = 6;
}
