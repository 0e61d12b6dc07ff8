// Stand-in for React Native's Android library, whose JS engine and bridge don't run here.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Map;

public abstract class ReactActivity extends Activity {

  private final Map<String, NativeModule> mNativeModules = new HashMap<>();

  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ReactApplicationContext reactContext = new ReactApplicationContext(this);
    for (ReactPackage reactPackage :
        ((ReactApplication) getApplication()).getReactNativeHost().getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        // A repeated name replaces the earlier module here; React Native throws.
        mNativeModules.put(module.getName(), module);
      }
    }
    // No JS runs here: the component that would be rendered is shown by name.
    setTitle(getMainComponentName());
  }

  public NativeModule getNativeModule(String moduleName) {
    return mNativeModules.get(moduleName);
  }
}
