/*
 * Shows a web page in a WebView and lets its scripts call into the app, then routes permission
 * answers back to the code that asked. onCreate enables JavaScript, binds a JsToAndroid bridge
 * under the name "android", and loads AddressConfig's address. The bridge holds this activity and
 * the progress bar. A permission result goes first to EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied here. Both hand it on to PermissionTools.
 */
package com.sz.jdp;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.sz.jdp.js2android.JsToAndroid;
import com.sz.jdp.tools.PermissionTools;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = findViewById(R.id.webView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        // Bound before loadUrl, because an interface added this way reaches a page only from its
        // next load on.
        webView.addJavascriptInterface(new JsToAndroid(this, progressBar), "android");
        webView.loadUrl(AddressConfig.AddressBuild());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        PermissionTools.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        PermissionTools.onPermissionsDenied(this, requestCode, perms);
    }
}
