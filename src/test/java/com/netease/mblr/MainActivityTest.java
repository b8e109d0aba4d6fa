/*
 * Runs MainActivity and its InputView and ImagePicker under Robolectric. The engine's native side
 * only logs each call under "NeoX:Native", so most checks read the newest such log line to see
 * what the engine was handed. Picker tests press the choice dialog's buttons, take the started
 * intent, and feed results back with receiveResult, which goes through
 * MainActivity.onActivityResult to the picker. The public logs helper is also used by
 * SdkoasisgamesTest.
 */
package com.netease.mblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** The messages logged under a tag, oldest first. */
  public static List<String> logs(String tag) {
    List<String> msgs = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
      msgs.add(item.msg);
    return msgs;
  }

  /**
   * Throws when nothing was logged under the tag, so it is only called after an action that logs.
   */
  private static String lastNative() {
    List<String> msgs = logs("NeoX:Native");
    return msgs.get(msgs.size() - 1);
  }

  @Test
  public void startStoresRootAndInitsSdk() {
    assertEquals(activity.getFilesDir().getAbsolutePath(),
        activity.getSharedPreferences("neox_config", 0).getString("", null));
    assertNotNull(activity.m_input_view);
    assertNotNull(activity.m_image_picker);
    // By the time setup() returns, init must have called the listener back with code 0.
    assertTrue(logs("NeoX:MainActivity").contains("sdk init finished 0"));
  }

  // text input

  @Test
  public void showTextOrHintAndTyping() {
    InputView input = activity.m_input_view;
    // With the last argument false the text fills the field; with true, as below, the field stays
    // empty and the text becomes its hint.
    input.show("hello", InputView.TYPE_NORMAL, false);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("hello", input.editText.getText().toString());
    input.editText.append("!");
    // Each edit reports the whole current text: "hello" plus "!" gives "NativeOnInputFinish
    // hello!".
    assertEquals("NativeOnInputFinish hello!", lastNative());

    input.show("your name", InputView.TYPE_NORMAL, true);
    assertEquals("", input.editText.getText().toString());
    assertEquals("your name", input.editText.getHint().toString());
  }

  @Test
  public void editorActionOfEachReturnTypeFinishes() {
    InputView input = activity.m_input_view;
    int[] actions = {EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
        EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO};
    // Return type indexes 0 to 3 map to DONE, SEND, SEARCH and GO; for example, type 2 must give
    // IME_ACTION_SEARCH. Running the action logs the finished text and then the return type, which
    // is why the second-to-last line is checked as well.
    for (int type = 0; type < actions.length; type++) {
      input.show("text" + type, InputView.TYPE_NORMAL, false);
      input.setReturnType(type);
      int action = input.editText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
      assertEquals(actions[type], action);
      input.editText.onEditorAction(action);
      List<String> msgs = logs("NeoX:Native");
      assertEquals("NativeOnInputFinish text" + type, msgs.get(msgs.size() - 2));
      assertEquals("NativeOnKeyboardReturn " + type, lastNative());
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
  }

  @Test
  public void okFinishesCancelAndTouchCancel() {
    InputView input = activity.m_input_view;
    input.show("ok", InputView.TYPE_NORMAL, false);
    // A fresh activity is built for each test, so OK reports return type 0 here.
    input.okBtn.performClick();
    assertEquals("NativeOnKeyboardReturn 0", lastNative());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    input.show("cancel", InputView.TYPE_NORMAL, false);
    input.cancelBtn.performClick();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    input.show("touch", InputView.TYPE_NORMAL, false);
    // A touch-down on the dialog closes it and still reports the text.
    ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("NativeOnInputFinish touch", lastNative());
  }

  @Test
  public void keyboardTypeAndNumberFilter() {
    InputView input = activity.m_input_view;
    // The keyboard type is set before show and must be applied to the field. TYPE_NUMBER then
    // drops "a" and keeps "7", while TYPE_NORMAL keeps "a".
    input.setVirtualKeyboardType(InputType.TYPE_CLASS_PHONE);
    input.show("", InputView.TYPE_NUMBER, false);
    assertEquals(InputType.TYPE_CLASS_PHONE, input.editText.getInputType());
    input.editText.append("a");
    input.editText.append("7");
    assertEquals("7", input.editText.getText().toString());

    input.setVirtualKeyboardType(InputType.TYPE_CLASS_TEXT);
    input.show("", InputView.TYPE_NORMAL, false);
    input.editText.append("a");
    assertEquals("a", input.editText.getText().toString());
  }

  // image pick

  private AlertDialog pickDialog() {
    // Asks for a 32×32 small image and an 80×40 big one; the sizes are checked after a pick.
    activity.m_image_picker.execute(32, 32, 80, 40);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private void click(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    // The click's work is posted to the main looper; idling runs it so the started intent is
    // recorded.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Intent startedForResult(int requestCode) {
    org.robolectric.shadows.ShadowActivity.IntentForResult started =
        shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(requestCode, started.requestCode);
    return started.intent;
  }

  /** Library, then the picked image: returns the crop intent, its output not yet written. */
  private Intent pickFromLibrary() throws Exception {
    // Neutral chooses the library, positive the camera and negative cancels, as these tests use
    // them.
    click(pickDialog(), AlertDialog.BUTTON_NEUTRAL);
    Intent pick = startedForResult(Crop.REQUEST_PICK);
    File source = new File(activity.getCacheDir(), "source.png");
    writePng(source, 200, 100);
    // Answering the pick with a 200×100 PNG must make the picker start a crop next.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
    return startedForResult(Crop.REQUEST_CROP);
  }

  private static void writePng(File file, int w, int h) throws Exception {
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static File output(Intent intent) {
    // No crop activity runs, so the test writes the cropped file itself at the path the crop
    // intent names as EXTRA_OUTPUT.
    return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
  }

  @Test
  public void pickFromLibraryGivesTwoScaledPngs() throws Exception {
    Intent crop = pickFromLibrary();
    File cropped = output(crop);
    // A 100×100 crop is scaled to both 32×32 and 80×40, so the big image does not keep the crop's
    // aspect.
    writePng(cropped, 100, 100);
    shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
        new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));

    // The log line is "NativeOnPickResult code small big", split on spaces; this works only while
    // the paths have no spaces.
    String[] result = lastNative().split(" ");
    assertEquals("NativeOnPickResult", result[0]);
    assertEquals(String.valueOf(ImagePicker.PICK_OK), result[1]);
    String root = activity.getFilesDir().getAbsolutePath() + "/res/picked_img/";
    assertTrue(result[2].startsWith(root));
    assertTrue(result[3].startsWith(root));
    Bitmap small = BitmapFactory.decodeFile(result[2]);
    Bitmap big = BitmapFactory.decodeFile(result[3]);
    assertEquals(32, small.getWidth());
    assertEquals(32, small.getHeight());
    assertEquals(80, big.getWidth());
    assertEquals(40, big.getHeight());
  }

  @Test
  public void cancelledStepsGivePickCancel() throws Exception {
    click(pickDialog(), AlertDialog.BUTTON_NEGATIVE);
    // On cancel both paths are null, and string concatenation prints them as "null".
    assertEquals("NativeOnPickResult " + ImagePicker.PICK_CANCEL + " null null", lastNative());

    Intent crop = pickFromLibrary();
    shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
    assertEquals("NativeOnPickResult " + ImagePicker.PICK_CANCEL + " null null", lastNative());
  }

  @Test
  public void cameraThenCropAndFailures() throws Exception {
    click(pickDialog(), AlertDialog.BUTTON_POSITIVE);
    Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // A camera result with no image at the capture output gives PICK_FAIL. Once a PNG is written
    // there, the same RESULT_OK leads on to a crop, so the capture intent is answered twice.
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    assertEquals("NativeOnPickResult " + ImagePicker.PICK_FAIL + " null null", lastNative());

    writePng(output(capture), 64, 64);
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    Intent crop = startedForResult(Crop.REQUEST_CROP);
    // a crop result that names no output to read
    shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    assertEquals("NativeOnPickResult " + ImagePicker.PICK_SAVE_FAIL + " null null", lastNative());
  }
}
