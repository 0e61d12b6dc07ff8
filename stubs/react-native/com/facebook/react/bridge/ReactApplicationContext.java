// Stand-in for React Native's Android library, whose JS engine and bridge don't run here.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
