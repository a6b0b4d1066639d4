/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", replacing the primary
 * clip that was there.
 */
package com.sz.jdp.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardTools {
    public static void copy(String text, Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
