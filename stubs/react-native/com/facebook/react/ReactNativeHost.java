// Stand-in for React Native's Android library, whose JS engine and bridge don't run here.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

  /**
   * The application is ignored; React Native's host keeps it.
   */
  protected ReactNativeHost(Application application) {
  }

  protected abstract List<ReactPackage> getPackages();
}
