/*
 * Provides a text-entry box for native code, held in a titleless dialog whose window is made
 * transparent. The constructor must run first; it inflates a landscape or portrait layout and
 * wires the listeners. show() fills the text or hint, sets the input type and character filter,
 * and opens the dialog with the soft keyboard. Every text change is pushed to NativeOnInputFinish.
 * The OK button or a Done/Send/Search/Go action sends the final text and a return-type code
 * through NativeOnKeyboardReturn. Cancelling only hides the keyboard.
 */
package com.netease.mblr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.neox.NativeInterface;

import java.util.Timer;
import java.util.TimerTask;

public class InputView {
  public Intent mIntent;
  public static Context mContext;

  EditText editText;
  Button okBtn;
  Button cancelBtn;
  View.OnClickListener okBtnListener = new View.OnClickListener() {
    public void onClick(View v) {
      inputFinish();
    }
  };
  /**
   * Cancelling triggers only the cancel listener, which hides the keyboard; no return code is sent
   * to native code.
   */
  View.OnClickListener cancelBtnListener = new View.OnClickListener() {
    public void onClick(View v) {
      m_dialog.cancel();
    }
  };
  private boolean hasShow = false;
    private String filter_parten  = "";
    private InputDialog m_dialog = null;

    /**
     * Holds an Android InputType value and is applied to editText by both show and
     * setVirtualKeyboardType.
     */
    private int m_vk_type = InputType.TYPE_CLASS_TEXT;
  /**
   * These are the input_type values accepted by show; getMatchPatern maps them to a filter
   * pattern, separately from m_vk_type.
   */
  static final int TYPE_NORMAL = 0;
  static final int TYPE_NUMBER = 1;
  static final int TYPE_ALPHABET = 2;
  static final int TYPE_ALPHANUMERIC = 3;
  static final int TYPE_EMAILADDRESS = 4;
  static final int TYPE_NONE = 5;
  private Activity m_context;
  private View m_view;

  public InputView(Activity context) {
    m_context = context;
    LayoutInflater li = LayoutInflater.from(context);

    // A wider-than-tall display selects the landscape layout; equal or taller dimensions select
    // inputview2.
    int m_root_view_width = context.getWindowManager().getDefaultDisplay().getWidth();
    int m_root_view_height = context.getWindowManager().getDefaultDisplay().getHeight();

    // landscape and portrait use different layouts
    if (m_root_view_width > m_root_view_height)
      m_view = li.inflate(R.layout.inputview, null);
    else
      m_view = li.inflate(R.layout.inputview2, null);

    editText = m_view.findViewById(R.id.edit_text);

    // Only these four IME actions end the input; any other action returns false and falls through
    // to default handling.
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean finished = false;
        if (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_SEND
            || actionId == EditorInfo.IME_ACTION_SEARCH
            || actionId == EditorInfo.IME_ACTION_GO) {
          inputFinish(actionId);
          finished = true;
        }
        return finished;
      }
    });

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // Streams the live text to native code on every edit, so native code sees intermediate
        // text before inputFinish sends it once more.
        NativeInterface.NativeOnInputFinish(s.toString());
      }

    });

    okBtn = m_view.findViewById(R.id.ok_button);
    cancelBtn = m_view.findViewById(R.id.cancel_button);
    okBtn.setOnClickListener(okBtnListener);
    cancelBtn.setOnClickListener(cancelBtnListener);

    m_dialog = new InputDialog(m_context);
    m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Hides the keyboard after a 10 ms delay, on the timer's thread, using the activity's
        // decor window token; the timer is cancelled after its single run so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            View v = m_context.getWindow().peekDecorView();
            InputMethodManager inputManager = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides keyboard.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            timer.cancel();
          }
        }, 10);
      }

    });


    m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        InputMethodManager inputManager = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        m_context.getWindow().peekDecorView();
        // Shows keyboard.
        inputManager.toggleSoftInputFromWindow( m_view.getWindowToken(),InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      }
    });

    // Along with the transparent background and the window alpha of 0 set in show(), the 1x1
    // content size leaves the dialog mostly a host for the keyboard.
    m_dialog.setContentView(m_view, new ViewGroup.LayoutParams(1, 1));
    // Touches outside also cancel, so the keyboard is hidden the same way as with the cancel
    // button.
    m_dialog.setCanceledOnTouchOutside(true);
    Window window = m_dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

  }

  public void show(String text, int input_type, boolean is_hint) {
    m_context.runOnUiThread(new Runnable() {
      public void run() {
              Window window = m_dialog.getWindow();
              window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
              window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


              // The soft-input mode is set before show() so the keyboard appears when the window
              // first gains focus.
              window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
              m_dialog.show();

          // Attributes are changed after show() and applied through setAttributes: a fully
          // transparent, full-width window pinned to the top.
          WindowManager.LayoutParams params = window.getAttributes();
          params.alpha = 0.0f;

          params.gravity = Gravity.TOP;
          params.x = 0;
          params.y = 0;
          params.width = WindowManager.LayoutParams.MATCH_PARENT;
          params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN ;
          window.setAttributes(params);

        // In hint mode the field is emptied and the text becomes the hint; otherwise the cursor
        // goes after the given text, for example to position 3 for "abc".
        if (is_hint) {
          editText.setText("");
          editText.setHint(text);
        } else {
          editText.setText(text);
          editText.setSelection(text.length());
        }

        editText.setInputType(m_vk_type);

          editText.requestFocus();

          // The filter drops an inserted chunk whole when it fails the pattern, while empty input
          // such as a deletion always passes; with "[0-9].*", typing "5" is kept, "a" is dropped,
          // and a pasted "5a" is kept.
          filter_parten = getMatchPatern(input_type);
          if (filter_parten.length() != 0) {
              InputFilter filter = new InputFilter() {
                  public CharSequence filter(CharSequence src, int start,
                                             int end, Spanned dst, int dstart, int dend) {
                      if (!src.equals("") && !src.toString().matches(filter_parten)){
                          return "";
                      }
                      return src;
                  }
              };
              editText.setFilters(new InputFilter[]{filter});
          } else {
              // An empty array removes any filter left over from an earlier show.
              editText.setFilters(new InputFilter[0]);
          }
      }
    });
  }

  /**
   * Clears the action bits and then sets one: 1 Send, 2 Search, 3 Go, and anything else Done. This
   * mirrors the codes inputFinish reports. It touches editText directly, without posting to the UI
   * thread.
   */
  public void setReturnType(int type) {
    int iType = editText.getImeOptions();
    iType &= ~EditorInfo.IME_MASK_ACTION;
    switch (type) {
    case 1:
      iType |= EditorInfo.IME_ACTION_SEND;
      break;
    case 2:
      iType |= EditorInfo.IME_ACTION_SEARCH;
      break;
    case 3:
      iType |= EditorInfo.IME_ACTION_GO;
      break;
    default:
      iType |= EditorInfo.IME_ACTION_DONE;
      break;
    }
    editText.setImeOptions(iType);
  }

  private void inputFinish() {
    inputFinish(EditorInfo.IME_ACTION_DONE);
  }

  /**
   * Reads the text before cancelling the dialog, then maps the action back to 0 to 3; an action
   * not in the switch reports 0. The text is sent before the return code.
   */
  private void inputFinish(int actionId) {
    String text = editText.getText().toString();
    m_dialog.cancel();
    int returnType = 0;
    switch (actionId) {
    case EditorInfo.IME_ACTION_DONE:
      returnType = 0;
      break;
    case EditorInfo.IME_ACTION_SEND:
      returnType = 1;
      break;
    case EditorInfo.IME_ACTION_GO:
      returnType = 3;
      break;
    case EditorInfo.IME_ACTION_SEARCH:
      returnType = 2;
      break;
    }
    NativeInterface.NativeOnInputFinish(text);
    NativeInterface.NativeOnKeyboardReturn(returnType);
  }

    /**
     * Types not listed here, such as TYPE_NORMAL and TYPE_NONE, get no pattern.
     */
    private String getMatchPatern(int type) {
        String patern = "";
        switch (type) {
            case TYPE_ALPHABET:
                patern = "";
                break;
            case TYPE_ALPHANUMERIC:
                patern = "";
                break;
            case TYPE_EMAILADDRESS:
                patern = "";
                break;
            case TYPE_NUMBER:
                patern = ("[0-9].*");
                break;
            default:
                break;
        }
        return  patern;
    }

  /**
   * Stores the type so later show calls reapply it, and applies it to the field now on the UI
   * thread.
   */
  public void setVirtualKeyboardType(int vkt) {
    m_vk_type = vkt;
    m_context.runOnUiThread(new Runnable() {
      public void run() {
          editText.setInputType(m_vk_type);
      }
    });

  }
}
