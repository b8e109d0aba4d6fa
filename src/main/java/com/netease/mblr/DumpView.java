/*
 * Shows a crash dump's path with a confirm button and a cancel button, and uploads the dump when
 * the user confirms. onCreate reads the dump path, game, basic info, user description and cached
 * log from Intent extras into fields. Confirm hides both buttons and starts a worker thread that
 * runs uploadDump and then finishes the activity on the UI thread. Any other click finishes the
 * activity at once. uploadDump sends text fields plus up to three files (dump, log, thumbnail) as
 * one multipart POST and only logs the response.
 */
package com.netease.mblr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Serves as its own click listener and as the Runnable for the upload thread, so run() always
 * executes off the UI thread.
 */
public class DumpView extends Activity implements View.OnClickListener, Runnable {

    /**
     * Target of the multipart POST; it is public, static and not final, so it can be reassigned
     * before an upload starts.
     */
    public static String DUMP_UPLOAD_URL = "http://clientdump.example/upload/";
    /**
     * Filled in onCreate and read later by uploadDump on the worker thread; uploadDump builds a
     * File and other paths from m_dump_path, so it must be non-null by then.
     */
    private String m_dump_path;
    private String m_dump_game = null;
    private String m_dump_basicinfo = null;
    private String m_dump_userdesc = null;
    private String m_dump_cachelog = null;

    private Button m_button_confirm;
    private Button m_button_cancel;
    private TextView m_label;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // main layout 1*2
        LinearLayout main_layout = new LinearLayout(this);
        main_layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams main_layout_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        // 1st layout
        LinearLayout sub_layout1 = new LinearLayout(this);
        sub_layout1.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 3 here against weight 1 on the button row gives the label row three quarters of
        // the spare vertical space.
        LinearLayout.LayoutParams sub_layout_params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        sub_layout_params1.gravity = Gravity.CENTER;

        m_label = new TextView(this);

        Intent it = getIntent();
        m_dump_path = it.getStringExtra("DumpPath");
        m_dump_game = it.getStringExtra("DumpGame");
        m_dump_basicinfo = it.getStringExtra("DumpBasicInfo");
        m_dump_userdesc = it.getStringExtra("DumpUserDesc");
        m_dump_cachelog = it.getStringExtra("DumpCacheLog");

        Log.i("NeoX:DumpView", "Dump game is " + m_dump_game);

        // Only basic info is turned from null into an empty string; game may still be null, and
        // user description is null-checked in uploadDump.
        if (m_dump_basicinfo == null || m_dump_basicinfo.isEmpty())
            m_dump_basicinfo = "";

        // Concatenating with an empty string makes a missing path display as "null" instead of
        // throwing.
        m_label.setText("" + m_dump_path);

        LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textviewParams.gravity = Gravity.CENTER;
        sub_layout1.addView(m_label, textviewParams);

        // 2nd layout
        LinearLayout sub_layout2 = new LinearLayout(this);
        sub_layout2.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams sub_layout_params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        sub_layout_params2.gravity = Gravity.CENTER;
        m_button_confirm = new Button(this);
        m_button_confirm.setText("");
        m_button_confirm.setOnClickListener(this);
        // Each button asks for 200 px with weight 1, so both share the row's leftover width
        // equally.
        LinearLayout.LayoutParams btn_confirm_params = new LinearLayout.LayoutParams(
                200, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        m_button_cancel = new Button(this);
        m_button_cancel.setText("");
        m_button_cancel.setOnClickListener(this);
        LinearLayout.LayoutParams btn_cancel_params = new LinearLayout.LayoutParams(
                200, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        sub_layout2.addView(m_button_confirm, btn_confirm_params);
        sub_layout2.addView(m_button_cancel, btn_cancel_params);

        // go
        main_layout.addView(sub_layout1, sub_layout_params1);
        main_layout.addView(sub_layout2, sub_layout_params2);
        setContentView(main_layout, main_layout_params);
    }

    /**
     * The back key is swallowed, so only the two buttons can close this screen.
     */
    @Override
    public void onBackPressed() {
        // forbid back
    }

    @Override
    public void onClick(View view) {
        // Any click that is not on confirm (in practice the cancel button) closes the screen
        // without uploading.
        if (view == m_button_confirm) {
            Log.i("NeoX:DumpView", "Dump path is " + m_dump_path);
            // Hiding both buttons prevents a second click from starting another upload thread.
            m_button_confirm.setVisibility(View.INVISIBLE);
            m_button_cancel.setVisibility(View.INVISIBLE);
            m_label.setText("");

            // send dump file
            Thread thread = new Thread(this);
            thread.start();
        } else {
            finish();
        }
    }

    @Override
    public void run() {
        // The upload is synchronous on this worker thread; finish() is posted to the UI thread, so
        // the screen closes only after the upload completes or fails.
        uploadDump();
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    private void uploadDump() {
        // A fresh client is created for each upload, and its connection manager is shut down at
        // the end.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(DUMP_UPLOAD_URL);

        ContentType ct_utf8 = ContentType.create("text/plain", Consts.UTF_8);
        MultipartEntityBuilder meb = MultipartEntityBuilder.create();
        meb.setCharset(Consts.UTF_8);
        meb.addTextBody("basicinfo", m_dump_basicinfo, ct_utf8);
        meb.addTextBody("game", m_dump_game, ct_utf8);
        meb.addTextBody("encode", "utf8", ct_utf8);
        // The user description part is sent only when the extra was supplied.
        if (m_dump_userdesc != null)
            meb.addTextBody("userdesc", m_dump_userdesc, ct_utf8);

        // 1st param: dmp file
        int fileNo = 1;
        File dmp = new File(m_dump_path);
        if (dmp.exists()) {
            meb.addBinaryBody("file" + Integer.toString(fileNo++), dmp);
        }

        // 2nd param: game log
        if (m_dump_cachelog == null) {
            // With no cached log passed in, the log.txt under the root path read from preferences
            // is attached, but only if both the preference and the file exist.
            SharedPreferences neox_config = getSharedPreferences("neox_config", Context.MODE_PRIVATE);
            String neox_root = neox_config.getString("", null);
            if (neox_root != null) {
                File log = new File(neox_root + "/log.txt");
                if (log.exists()) {
                    String log_path = m_dump_path.replace("", ".txt");
                    meb.addBinaryBody("file" + Integer.toString(fileNo++), log,
                            ContentType.DEFAULT_BINARY, log_path);
                }
            }
        } else {
            String log_path = m_dump_path.replace("", ".txt");
            // The cached log string is sent from memory as bytes in the platform default charset.
            InputStream in_stream = new ByteArrayInputStream(m_dump_cachelog.getBytes());
            meb.addBinaryBody("file" + Integer.toString(fileNo++), in_stream,
                    ContentType.DEFAULT_BINARY, log_path);
        }

        // 3rd param: thumbnail
        String png_path = m_dump_path.replace("", ".png");
        File png = new File(png_path);
        if (png.exists()) {
            meb.addBinaryBody("file" + Integer.toString(fileNo++), png);
        }

        post.setEntity(meb.build());

        // send
        int statusCode = -1;
        String statusStr = "";
        try {
            HttpResponse httpResponse = client.execute(post);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            statusStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {
            statusStr = e.toString();
            e.printStackTrace();
        } catch (IOException e) {
            statusStr = e.toString();
            e.printStackTrace();
        }
        // Runs after a normal response and after either caught exception, but any other runtime
        // exception skips it.
        client.getConnectionManager().shutdown();

        Log.i("NeoX:DumpView", "Send DumpResponse: " + statusStr + " code " + statusCode);
    }
}
