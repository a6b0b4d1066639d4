/*
 * Checks LaunchActivity's update check against files served locally. A higher VersionCode must
 * bring up the upgrade dialog. Its neutral button or cancelling it leads to MainActivity being
 * started and LaunchActivity finishing. Its positive button starts a view of the download URL and
 * exits with status 0. An old version, an empty list or a silent server shows no dialog, and
 * MainActivity opens after at least two seconds.
 */
package com.sz.jdp;

import static com.sz.jdp.AppStart.launch;
import static com.sz.jdp.AppStart.serve;
import static com.sz.jdp.AppStart.shownDialog;
import static com.sz.jdp.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * VersionCode 2 is treated as newer here; the second test turns it into 1 to make it not
     * newer.
     */
    private static final String NEWER = "{\"Android\":[{\"VersionCode\":2,\"VersionName\":\"1.1\",\"Download_URL\":\"http://x/app.apk\"}]}";

    private static void assertOpensMain(LaunchActivity launch) {
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void newerVersionOffersUpgrade() throws Exception {
        UpdateServer server = serve(NEWER);
        LaunchActivity launch = launch();
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertEquals("升级提示", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("可用新版本，是否现在升级？", text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppStart.await(launch);
        assertOpensMain(launch);

        launch = launch();
        shownDialog().cancel(); // Back, or a tap outside it
        AppStart.await(launch);
        assertOpensMain(launch);

        launch = launch();
        // Turns System.exit into an exception so the test JVM keeps running. checkPermission
        // allows everything else, including removing this manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if neither the click nor the posted work called System.exit.
            throw new AssertionError("升级 did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(null);
            server.stop();
        }
        // The view intent was started before the exit, so it is still queued on the activity.
        Intent view = shadowOf(launch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x/app.apk", view.getDataString());
    }

    @Test
    public void otherwiseOpensMainAfterTwoSeconds() throws Exception {
        // not newer, a file without a version, an unreachable server
        for (String file : new String[]{NEWER.replace(":2,", ":1,"), "{\"Android\":[]}", null}) {
            UpdateServer server = serve(file == null ? "" : file);
            if (file == null) {
                server.stop(); // nothing answers on its port
            }
            long start = System.currentTimeMillis();
            LaunchActivity launch = launch();
            server.stop();
            // Even without an answer, main opens no earlier than two seconds after the launch
            // began.
            assertTrue(System.currentTimeMillis() - start >= 2000);
            assertNull(shownDialog());
            assertOpensMain(launch);
        }
    }
}
