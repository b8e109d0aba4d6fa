/*
 * Runs an image-pick flow for native code and reports the outcome through
 * NativeInterface.NativeOnPickResult with one of the PICK_* codes. execute stores the target sizes
 * and shows a dialog for camera, gallery or cancel. The owning activity must forward its
 * onActivityResult here. A camera capture or gallery pick goes to a square crop into a cache file.
 * The crop result is then center-cut and scaled into a small PNG and a big PNG under the
 * picked-image directory, and both absolute paths are passed back.
 */
package com.netease.mblr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.neox.NativeInterface;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;

class ImagePicker {
  /**
   * Result codes passed as the first argument of NativeOnPickResult.
   */
  static final int PICK_OK = 0;
  static final int PICK_FAIL = 1;
  static final int PICK_CANCEL = 2;
  static final int PICK_RESCALE_FAIL = 3;
  static final int PICK_SAVE_FAIL = 4;
  private String m_pick_root;
  private Activity m_activity;
  /**
   * Set by each execute call and read when the crop result arrives; a zero width or height would
   * divide by zero in the rect math, which the catch reports as PICK_SAVE_FAIL.
   */
  private int m_small_w;
  private int m_small_h;
  private int m_big_w;
  private int m_big_h;
  private int REQUEST_CAPTURE;
  private File m_captureFile;
  private File m_cropFile;

  public ImagePicker(Activity activity) {
    final String CONFIG_FILE = "neox_config";
    final String CFG_ASSETS_ROOT = "";
    m_activity = activity;

    SharedPreferences spref = m_activity.getSharedPreferences(CONFIG_FILE,
        Context.MODE_PRIVATE);
    // Picked images are written under the assets root stored in preferences, in res/picked_img.
    String path_assets_root = spref.getString(CFG_ASSETS_ROOT, null);
    m_pick_root = path_assets_root + "/res/picked_img";
    File pickrootdir = new File(m_pick_root);
    if (!pickrootdir.exists())
      pickrootdir.mkdirs();

    if (!m_activity.getCacheDir().exists())
      m_activity.getCacheDir().mkdirs();

    // The camera request code is derived from this object's hash; onActivityResult compares
    // against it before checking the Crop request codes.
    REQUEST_CAPTURE = Math.abs(hashCode());
    m_captureFile = new File(pickrootdir, "neox_capture.jpg");
    m_cropFile = new File(m_activity.getCacheDir(), "cropped");
  }

  /**
   * Always returns true; the dialog itself is shown later on the UI thread, and any outcome
   * arrives asynchronously through onActivityResult or the cancel button.
   */
  public boolean execute(final int small_w, final int small_h, final int big_w, final int big_h) {
    m_small_w = small_w;
    m_small_h = small_h;
    m_big_w = big_w;
    m_big_h = big_h;
    final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity).setTitle(R.string.neox_pick_image).setIcon(R.drawable.ic_launcher).setCancelable(false)
        .setPositiveButton(R.string.neox_pick_from_camera, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // capture
            Uri uri = Uri.fromFile(m_captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
          }
        }).setNeutralButton(R.string.neox_pick_from_library, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // gallery
            Crop.pickImage(m_activity);
          }
        }).setNegativeButton(R.string.neox_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            NativeInterface.NativeOnPickResult(PICK_CANCEL, null, null);
          }
        });

    // Stale capture and crop files are deleted before the dialog appears, because onActivityResult
    // treats the existence of m_captureFile as proof that the camera wrote a photo.
    m_activity.runOnUiThread(new Runnable() {
      public void run() {
        if (m_cropFile.exists())
          m_cropFile.delete();
        if (m_captureFile.exists())
          m_captureFile.delete();
        builder.create().show();
      }
    });
    return true;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CAPTURE) {
      if (resultCode == Activity.RESULT_OK) {
        // actual capture result OK
        if (m_captureFile.exists()) {
          // Sends the photo to a square crop written to m_cropFile; its result returns with
          // Crop.REQUEST_CROP.
          new Crop(Uri.fromFile(m_captureFile)).output(Uri.fromFile(m_cropFile)).asSquare().start(m_activity);
        } else {
          NativeInterface.NativeOnPickResult(PICK_FAIL, null, null);
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        // cancel
        NativeInterface.NativeOnPickResult(PICK_CANCEL, null, null);
      } else {
        NativeInterface.NativeOnPickResult(PICK_FAIL, null, null);
      }

    } else if (requestCode == Crop.REQUEST_PICK) {
      if (resultCode == Activity.RESULT_OK) {
        // after pick
        new Crop(data.getData()).output(Uri.fromFile(m_cropFile)).asSquare().start(m_activity);
      } else if (resultCode == Activity.RESULT_CANCELED) {
        NativeInterface.NativeOnPickResult(PICK_CANCEL, null, null);
      } else {
        NativeInterface.NativeOnPickResult(PICK_FAIL, null, null);
      }
    } else if (requestCode == Crop.REQUEST_CROP) {
      if (resultCode == Activity.RESULT_OK) {
        // after crop
        Uri output = Crop.getOutput(data);
        FileOutputStream fos = null;
        try {
          Bitmap bitmap = MediaStore.Images.Media.getBitmap(m_activity.getContentResolver(), output);
          // Both output files share this hex base name, taken from the bitmap's hash.
          String names = Integer.toHexString(bitmap.hashCode());
          File small_outputfile = new File(m_pick_root, names + "_small.png");
          File big_outputfile = new File(m_pick_root, names + "");
          Rect rect;

          // go scale
          int o_w = bitmap.getWidth();
          int o_h = bitmap.getHeight();
          int rect_w = o_w;
          int rect_h = o_h;
          // select rect from center
          if (m_small_h * o_w < m_small_w * o_h) {
            rect_h = o_w * m_small_h / m_small_w;
          } else {
            rect_w = o_h * m_small_w / m_small_h;
          }
          rect = new Rect((o_w - rect_w) / 2, (o_h - rect_h) / 2, (o_w + rect_w) / 2,
                  (o_h + rect_h) / 2);
          // clip
          Bitmap nb = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect_w, rect_h);
          // scale
          nb = Bitmap.createScaledBitmap(nb, m_small_w, m_small_h, true);
          fos = new FileOutputStream(small_outputfile);
          nb.compress(Bitmap.CompressFormat.PNG, 100, fos);
          // fos is reused for the big file, so only that last stream is left for the finally block
          // to close.
          fos.close();

          rect_w = o_w;
          rect_h = o_h;
          // Same centered cut as above, using the big target's aspect ratio against the original
          // bitmap.
          if (m_big_h * o_w < m_big_w * o_h) {
            rect_h = o_w * m_big_h / m_big_w;
          } else {
            rect_w = o_h * m_big_w / m_big_h;
          }
          rect = new Rect((o_w - rect_w) / 2, (o_h - rect_h) / 2, (o_w + rect_w) / 2,
                  (o_h + rect_h) / 2);
          nb = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect_w, rect_h);
          nb = Bitmap.createScaledBitmap(nb, m_big_w, m_big_h, true);
          fos = new FileOutputStream(big_outputfile);
          nb.compress(Bitmap.CompressFormat.PNG, 100, fos);

          NativeInterface.NativeOnPickResult(PICK_OK, small_outputfile.getAbsolutePath(), big_outputfile.getAbsolutePath());
        } catch (Exception ex) {
          NativeInterface.NativeOnPickResult(PICK_SAVE_FAIL, null, null);
        } finally {
          if (fos != null) {
            try {
              fos.close();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        NativeInterface.NativeOnPickResult(PICK_CANCEL, null, null);
      } else {
        // An unsuccessful crop that is not a cancel is reported as PICK_SAVE_FAIL, whereas the
        // capture and pick steps report PICK_FAIL.
        NativeInterface.NativeOnPickResult(PICK_SAVE_FAIL, null, null);
      }
    }
  }
}
