// Stand-in for React Native's Android library, whose JS engine and bridge don't run here.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

  /**
   * The context is dropped; React Native's base module keeps it.
   */
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }
}
