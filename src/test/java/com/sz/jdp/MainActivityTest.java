/*
 * Tests MainActivity under Robolectric, started with the kind of explicit intent LaunchActivity
 * sends. MediaProvider is registered under "media" so a shared image can be saved. The tests check
 * that the page loads from AddressConfig with JavaScript and the "android" bridge in place. With
 * storage granted, shareWeChat must copy the text and open a chooser whose image decodes back to
 * the URL, with an orange centre. Without the grant, it first requests both storage permissions
 * and shares only after they are granted; empty text leaves the clipboard empty. A denial opens
 * EasyPermissions' settings dialog.
 */
package com.sz.jdp;

import static com.sz.jdp.AppStart.STORAGE;
import static com.sz.jdp.AppStart.answer;
import static com.sz.jdp.AppStart.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import stubs.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String URL = "http://web.shop.example:8090/goods?id=7";
    private MainActivity main;
    private ClipboardManager clipboard;

    @Before
    public void openMain() {
        // Registered before the activity is built, since each test gets a fresh Robolectric
        // environment and the provider must exist by the time a share inserts its image.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class); // as LaunchActivity starts it
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        clipboard = main.getSystemService(ClipboardManager.class);
    }

    @Test
    public void loadsShopPageWithBridge() {
        WebView webView = AppStart.webView(main);
        assertEquals(AddressConfig.AddressBuild(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(page(main));
    }

    @Test
    public void sharesQrCodeOfUrlAndCopiesText() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        page(main).shareWeChat("好物推荐", URL);
        AppStart.await(main);
        assertEquals("好物推荐", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Read back through the content resolver, which MediaProvider serves from its cache file.
        Bitmap bitmap = BitmapFactory.decodeStream(main.getContentResolver().openInputStream(image));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // RGBLuminanceSource turns the ARGB pixels into grey levels, and HybridBinarizer splits
        // them into dark and light. decode throws if no code is found, failing the test.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        assertEquals(URL, new QRCodeReader().decode(binary).getText());
        // addLogo centres the logo, so the middle pixel lies inside it; the channel bounds accept
        // an orange.
        int middle = bitmap.getPixel(width / 2, height / 2); // the app icon, orange
        assertTrue(Color.red(middle) > 200 && Color.green(middle) > 100 && Color.blue(middle) < 100);
    }

    @Test
    public void asksForPermissionsAndSharesOnGrant() throws Exception {
        page(main).shareWeChat("", URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity()); // no share before the grant
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        AppStart.await(main);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(clipboard.hasPrimaryClip()); // empty text is not copied
    }

    @Test
    public void refusedForGoodOffersSettings() {
        page(main).shareWeChat("好物推荐", URL);
        // No shadow grant here, so the permissions stay refused.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
