/*
 * Background task that renders imageUrl as a 200×200 QR code with the app icon in its centre and
 * saves it to the device image store. When text is non-empty, it copies that text to the
 * clipboard. It then posts a what=1 message carrying the saved image's Uri to the supplied
 * handler.
 */
package com.sz.jdp.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.sz.jdp.R;
import com.sz.jdp.qrcode.ZxTools;
import com.sz.jdp.tools.ClipboardTools;

public class BitmapThread implements Runnable {
    private Context context;
    private String text;
    private String imageUrl;
    private Handler handler;

    public BitmapThread(Context context, String text, String imageUrl, Handler handler) {
        this.context = context;
        this.text = text;
        this.imageUrl = imageUrl;
        this.handler = handler;
    }

    @Override
    public void run() {
        Drawable logoDrawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
        Bitmap logo = BitmapTools.drawableToBitmap(logoDrawable);
        Bitmap bitmapQr = ZxTools.createQRCodeBitmap(imageUrl, 200, 200,"UTF-8","H", "2",
                Color.BLACK, Color.WHITE, logo, 0.2F, null);
        // insertImage returns the new entry's content URI as a string; this Uri is what the share
        // intent later attaches.
        Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmapQr, null, null));
        if (!text.isEmpty()) {
            ClipboardTools.copy(text, context);
        }
        Message message=new Message();
        // The receiving handler treats what=1 as completion; the Uri travels in the Bundle under
        // the key "success".
        message.what = 1;
        BitmapData bitmapData=new BitmapData();
        bitmapData.setUri(imageUri);
        Bundle bundle = new Bundle();
        bundle.putSerializable("success", bitmapData);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
