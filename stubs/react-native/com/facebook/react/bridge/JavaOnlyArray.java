// Stand-in for React Native's Android library, whose JS engine and bridge don't run here.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

/** A plain-Java ReadableArray, for handing in an array as JS would. */
public class JavaOnlyArray implements ReadableArray {

  private final List<Object> mBackingList;

  private JavaOnlyArray(Object... values) {
    mBackingList = Arrays.asList(values);
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(values);
  }

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public String getString(int index) {
    return (String) mBackingList.get(index);
  }
}
