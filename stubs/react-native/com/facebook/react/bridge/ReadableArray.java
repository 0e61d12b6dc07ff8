// Stand-in for React Native's Android library, whose JS engine and bridge don't run here.
package com.facebook.react.bridge;

/**
 * Only size and getString, unlike React Native's fuller interface.
 */
public interface ReadableArray {

  int size();

  String getString(int index);
}
