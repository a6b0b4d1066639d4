/*
 * Opens the system share chooser to send one image Uri to another app.
 */
package com.sz.jdp.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareTools {
    public static void toAndroidShare(Context context,String text,Uri imageUri){
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);// 设置分享行为
        share_intent.setType("image/*");// 设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // 创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "分享图片"+text);
        context.startActivity(share_intent);
    }
}
