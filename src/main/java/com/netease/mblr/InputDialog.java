/*
 * A dialog that cancels itself on any touch event it receives and consumes that event.
 */
package com.netease.mblr;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

class InputDialog extends Dialog {

  public InputDialog(Context content) {
    super(content);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
      cancel();
      return true;
  }

}
