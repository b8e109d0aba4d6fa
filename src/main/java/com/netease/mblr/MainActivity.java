/*
 * Builds the input view, the image picker and Sdkoasisgames once in onCreate, after saving the
 * absolute files-directory path to the "neox_config" preferences, and afterwards only forwards
 * calls. The sdk hears of each lifecycle step after the framework on the way up (start, restart,
 * resume) and before it on the way down (pause, stop, destroy), and every activity result goes to
 * the picker alone.
 */
package com.netease.mblr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.Sdkoasisgames;
import com.netease.ntunisdk.base.OnFinishInitListener;

// The launcher: stores the game root, creates the input, the picker and the channel sdk,
// and hands the activity's results and lifecycle on to them.
public class MainActivity extends Activity {
  InputView m_input_view;
  ImagePicker m_image_picker;
  public Sdkoasisgames m_sdk;

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // commit() writes synchronously, so the stored path is in place before the views and the sdk
    // below are built.
    getSharedPreferences("neox_config", Context.MODE_PRIVATE).edit()
        .putString("", getFilesDir().getAbsolutePath()).commit();

    m_input_view = new InputView(this);
    m_image_picker = new ImagePicker(this);
    m_sdk = new Sdkoasisgames(this);
    // Set before init; the sdk's setLanguage extension later reports this EN, as SdkoasisgamesTest
    // checks.
    m_sdk.setPropStr("LANGUAGE_CODE", "EN");
    m_sdk.init(new OnFinishInitListener() {
      public void finishInit(int code) {
        Log.i("NeoX:MainActivity", "sdk init finished " + code);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    m_image_picker.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStart() {
    super.onStart();
    m_sdk.sdkOnStart();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    m_sdk.sdkOnRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    m_sdk.sdkOnResume();
  }

  @Override
  protected void onPause() {
    m_sdk.sdkOnPause();
    super.onPause();
  }

  @Override
  protected void onStop() {
    m_sdk.sdkOnStop();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    m_sdk.exit();
    super.onDestroy();
  }
}
