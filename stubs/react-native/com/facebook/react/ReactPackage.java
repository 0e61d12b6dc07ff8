// Stand-in for React Native's Android library, whose JS engine and bridge don't run here.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {

  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
