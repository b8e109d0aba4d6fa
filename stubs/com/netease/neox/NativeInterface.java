// Stand-in for the game engine's native side (the engine is not rebuilt here):
// each call logs what the Java side hands to the engine.
package com.netease.neox;

import android.util.Log;

public class NativeInterface {
  static final String TAG = "NeoX:Native";

  public static void NativeOnPickResult(int result, String small_path, String big_path) {
    Log.i(TAG, "NativeOnPickResult " + result + " " + small_path + " " + big_path);
  }

  public static void NativeOnInputFinish(String text) {
    Log.i(TAG, "NativeOnInputFinish " + text);
  }

  public static void NativeOnKeyboardReturn(int return_type) {
    Log.i(TAG, "NativeOnKeyboardReturn " + return_type);
  }
}
