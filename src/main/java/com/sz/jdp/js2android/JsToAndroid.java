/*
 * Bridge exposed to page JavaScript. shareWeChat asks for storage permissions, shows the progress
 * bar and builds the QR image on a worker thread. When the worker's message arrives, it hides the
 * bar and opens the system share sheet. All messages pass through mHandler on the thread that
 * created this object, so the view changes happen there.
 */
package com.sz.jdp.js2android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.sz.jdp.bitmap.BitmapData;
import com.sz.jdp.bitmap.BitmapThread;
import com.sz.jdp.share.ShareTools;
import com.sz.jdp.tools.PermissionTools;

public class JsToAndroid {
    private Context context;
    private String text;
    private ProgressBar progressBar;

    public JsToAndroid(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @JavascriptInterface
    public void shareWeChat(String text, String imageUrl) {
        // Kept in a field because the handler reads it later, when the share intent is built.
        this.text = text;
        // context must be an Activity or the cast throws; the callback runs at once if the
        // permissions are already held, or later through PermissionTools.onPermissionsGranted.
        PermissionTools.getInstance().setActivity((Activity) context)
                .addTypes(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .addTypes(Manifest.permission.READ_EXTERNAL_STORAGE)
                .build().create(new PermissionTools.PermissionSuccess() {
            @Override
            public void onSuccess() {
                Message message=new Message();
                // what=2 makes the handler show the progress bar before the worker starts.
                message.what=2;
                mHandler.sendMessage(message);
                BitmapThread bitmapThread = new BitmapThread(context, text, imageUrl, mHandler);
                new Thread(bitmapThread).start();
            }
        });
    }

    /**
     * A Handler built with only a Callback binds to the looper of the constructing thread; 1 hides
     * the bar and shares the Uri, 2 shows the bar, and returning false lets default handling also
     * run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                progressBar.setVisibility(View.GONE);
                Bundle bundle = msg.getData();
                BitmapData bitmapData = (BitmapData) bundle.getSerializable("success");
                ShareTools.toAndroidShare(context, text, bitmapData.getUri());
            }else if (msg.what==2){
                progressBar.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });
}
