/*
 * Runs the app's launch path under Robolectric and prints what a user would see. It also supplies
 * the helpers the other tests import. serve puts an upgrade file behind a local HTTP server and
 * routes the JVM's HTTP proxy to it. launch starts LaunchActivity and waits, through await, for a
 * dialog or another started activity. start reports the dialog or opens MainActivity with the
 * intent it received. Given a URL, it drives a share through the page bridge and grants the
 * permission request.
 */
package com.sz.jdp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.sz.jdp.js2android.JsToAndroid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.MediaProvider;
import stubs.UpdateServer;

/**
 * The app's start (see the README): mvn -q test -Dtest=AppStart [-Dserve=FILE] [-Dtext=T -Durl=U].
 * Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Both storage permissions, in the order the share is expected to request them; answer builds
     * one result per entry.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Serves json as AppUpgrade.json from the update-server stand-in, and points the JVM's proxy at it. */
    static UpdateServer serve(String json) throws IOException {
        File folder = Files.createTempDirectory("update").toFile();
        Files.write(new File(folder, "AppUpgrade.json").toPath(), json.getBytes(UTF_8));
        UpdateServer server = new UpdateServer(folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // These properties are JVM-wide and outlive the server, so once it stops, HTTP requests
        // fail to connect until the next serve overwrites them.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    static LaunchActivity launch() throws InterruptedException {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(launch);
        return launch;
    }

    /** Runs the threads and the main looper until activity shows a dialog or starts another activity. */
    static void await(Activity activity) throws InterruptedException {
        // Polls every 50 ms for at most 10 s, about 200 rounds. Sleeping lets background threads
        // progress, and idle runs what they posted to the main thread. A timeout returns quietly,
        // leaving the check to the caller.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (shownDialog() == null && shadowOf(activity).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end);
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static WebView webView(MainActivity main) {
        return main.findViewById(R.id.webView);
    }

    static JsToAndroid page(MainActivity main) {
        return (JsToAndroid) shadowOf(webView(main)).getJavascriptInterface("android");
    }

    /** The user answers the system's permission dialog; MainActivity gets the result. */
    static void answer(MainActivity main, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Drops the queued start of the permission-request activity, so the next started activity
        // comes from the answer.
        shadowOf(main).clearNextStartedActivities();
        // One result for each of the two requested storage permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        // The -Dserve file, or stubs/AppUpgrade.json when none is given, read as UTF-8.
        UpdateServer server = serve(new String(Files.readAllBytes(Paths.get(System.getProperty("serve", "stubs/AppUpgrade.json"))), UTF_8));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        LaunchActivity launch = launch();
        // launch has already waited for the outcome of the update request, so the server can go.
        server.stop();
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + text(dialog, androidx.appcompat.R.id.alertTitle) + " / " + text(dialog, android.R.id.message));
            return;
        }
        Intent intent = shadowOf(launch).getNextStartedActivity();
        // Reuses the intent LaunchActivity started, so MainActivity gets what it would get on a
        // device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Opened " + intent.getComponent().getClassName() + ", loaded " + shadowOf(webView(main)).getLastLoadedUrl());
        String url = System.getProperty("url", "");
        if (url.isEmpty()) {
            return;
        }
        page(main).shareWeChat(System.getProperty("text", ""), url);
        System.out.println("Asked for " + String.join(", ", shadowOf(main).getLastRequestedPermission().requestedPermissions) + "; the user grants them");
        // The answer alone only reaches the callbacks; granting in the shadow application makes
        // later permission checks pass too.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        await(main);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        System.out.println("Clipboard: " + (clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : "(untouched)"));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT; its EXTRA_STREAM is the
        // saved image's URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("Saved image: " + share.getParcelableExtra(Intent.EXTRA_STREAM));
        System.out.println("Share chooser: " + chooser + " " + chooser.getExtras());
    }
}
