/*
 * Runs the crash-report screen DumpView under Robolectric against a local DumpServer, which stores
 * every upload body as a file in the cache dir's "stored" folder. Each setUp starts a fresh
 * server, points the static DumpView.DUMP_UPLOAD_URL at it, and writes a small fake dump into the
 * files dir. start() launches DumpView with the report extras, and the tests then click its
 * buttons, found by child index, and read what the server kept.
 */
package com.netease.mblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dumpserver.DumpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DumpViewTest {
  private MainActivity main;
  private File stored;
  private HttpServer server;
  private File dump;

  @Before
  public void setUp() throws Exception {
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    stored = new File(main.getCacheDir(), "stored");
    // Port 0 lets the system pick a free port; the real port is read back from the server's
    // address on the next line.
    server = DumpServer.start(0, stored);
    // DUMP_UPLOAD_URL is static, so it outlives a test; every setUp must overwrite it with the new
    // server's port.
    DumpView.DUMP_UPLOAD_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/";
    dump = new File(main.getFilesDir(), "crash.dmp");
    Files.write(dump.toPath(), "DUMP-BYTES".getBytes());
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private DumpView start(String cacheLog) {
    Intent intent = new Intent(main, DumpView.class).putExtra("DumpPath", dump.getPath())
        .putExtra("DumpGame", "the-game").putExtra("DumpBasicInfo", "the-info")
        .putExtra("DumpUserDesc", "the-desc").putExtra("DumpCacheLog", cacheLog);
    return Robolectric.buildActivity(DumpView.class, intent).setup().get();
  }

  private static ViewGroup row(DumpView view, int index) {
    ViewGroup content = (ViewGroup) view.findViewById(android.R.id.content);
    // Relies on the layout: the content view's first child holds the rows; row 0 starts with the
    // path text, and row 1 holds confirm at index 0 and cancel at index 1.
    return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
  }

  /** Confirms, waits for the upload thread to close the view, returns the stored body. */
  private String confirm(DumpView view) throws Exception {
    row(view, 1).getChildAt(0).performClick();
    // The upload runs on its own thread, so this polls for at most 200 × 50 ms = 10 s, idling the
    // main looper each time so that work posted back to it, such as finishing the view, can run.
    for (int i = 0; i < 200 && !view.isFinishing(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(view.isFinishing());
    File[] bodies = stored.listFiles();
    // One confirm must produce exactly one stored body.
    assertEquals(1, bodies.length);
    return new String(Files.readAllBytes(bodies[0].toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void confirmPostsDumpAndCachedLog() throws Exception {
    DumpView view = start("CACHED-LOG");
    assertEquals(dump.getPath(), ((TextView) row(view, 0).getChildAt(0)).getText().toString());
    String body = confirm(view);
    // The body is checked as multipart form fields: each field name, its value, the dump bytes and
    // the cached log all have to appear.
    for (String part : new String[] {"name=\"basicinfo\"", "the-info", "name=\"game\"", "the-game",
        "name=\"encode\"", "utf8", "name=\"userdesc\"", "the-desc", "DUMP-BYTES", "CACHED-LOG"})
      assertTrue(part, body.contains(part));
  }

  @Test
  public void withoutCachedLogSendsLogFileOfRoot() throws Exception {
    // With no cached-log extra, the log.txt in the root directory (the files dir that MainActivity
    // stored) is sent in its place.
    Files.write(new File(main.getFilesDir(), "log.txt").toPath(), "ROOT-LOG".getBytes());
    String body = confirm(start(null));
    assertTrue(body.contains("DUMP-BYTES"));
    assertTrue(body.contains("ROOT-LOG"));
  }

  @Test
  public void cancelClosesUnsentAndBackStays() {
    DumpView view = start(null);
    // Back does not close the screen; only cancel does, and then nothing reaches the server.
    view.onBackPressed();
    assertFalse(view.isFinishing());
    row(view, 1).getChildAt(1).performClick();
    assertTrue(view.isFinishing());
    assertEquals(0, stored.list().length);
  }
}
