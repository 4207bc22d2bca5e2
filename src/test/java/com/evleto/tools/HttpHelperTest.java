/*
 * Tests HttpHelper against a local JDK HTTP server: text and file downloads, file helpers, and the
 * two dialogs.
 */
package com.evleto.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private static final byte[] BODY = "patch-data".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the OS pick a free port, read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Both statuses send the same body, so the error tests show a 404 body is neither
            // returned nor saved.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void fetchesTextAndGivesEmptyOnError() {
        assertEquals("patch-data", HttpHelper.HttpGetString(base + "/ok"));
        assertEquals("patch-data", HttpHelper.OkHttpGetString(base + "/ok"));
        // Any non-200 response is expected to give an empty string rather than null.
        assertEquals("", HttpHelper.HttpGetString(base + "/missing"));
        assertEquals("", HttpHelper.OkHttpGetString(base + "/missing"));
    }

    @Test
    public void downloadsFilesAndGivesErrorOnFailure() throws IOException {
        // The patch folder does not exist yet, so the downloads must create it.
        String dir = tmp.getRoot() + "/patch";
        assertEquals(HttpHelper.LSHttpSuccess, HttpHelper.HttpGetFile(base + "/ok", dir, "a.bin"));
        assertEquals(HttpHelper.LSHttpSuccess, HttpHelper.OkHttpGetFile(base + "/ok", dir, "b.bin"));
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "b.bin").toPath()));
        assertEquals(HttpHelper.LSHttpError, HttpHelper.HttpGetFile(base + "/missing", dir, "c.bin"));
        assertEquals(HttpHelper.LSHttpError, HttpHelper.OkHttpGetFile(base + "/missing", dir, "c.bin"));
    }

    @Test
    public void fileHelpersCreateSaveAndDelete() throws IOException {
        String dir = tmp.getRoot() + "/patch";
        HttpHelper.CreateDir(dir);
        assertTrue(HttpHelper.CreateFile(dir + "/a.txt").exists());
        // SaveInputStream is expected to create the missing sub folder.
        assertTrue(HttpHelper.SaveInputStream(new ByteArrayInputStream(BODY), dir + "/sub", "b.bin"));
        assertEquals(BODY.length, new File(dir, "sub/b.bin").length());
        assertTrue(new HttpHelper().DeleteFile(dir + "/a.txt"));
        assertFalse(new File(dir, "a.txt").exists());

        HttpHelper.CreateFile(dir + "/c.txt");
        // DeleteFilesInDir also removes files inside sub folders.
        assertTrue(HttpHelper.DeleteFilesInDir(new File(dir)));
        assertFalse(new File(dir, "c.txt").exists());
        assertFalse(new File(dir, "sub/b.bin").exists());
    }

    @Test
    public void alertDialogButtonFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpHelper.ShowAlertDialog(activity, "Cannot reach the server", "Quit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cannot reach the server", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Quit button ends the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replaceApkDialogButtonCallsTheListener() {
        final boolean[] replaced = {false};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpHelper.ShowReplaceApkDialog(activity, "New version", "Update", () -> replaced[0] = true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replaced[0]);
        // The update button calls the listener but leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
