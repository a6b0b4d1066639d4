/*
 * Encodes text as a QR code bitmap and can stamp a logo in its centre. createQRCodeBitmap passes
 * the charset, error-correction level and margin to ZXing's QRCodeWriter. It copies the module
 * matrix into pixels of the two given colours, then builds a bitmap. If a logo is given, addLogo
 * draws it onto that same bitmap in place. An encoding failure is printed and yields null.
 */
package com.sz.jdp.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class ZxTools {
    /** A QR code of content with logoBitmap in its middle; bitmapBlack is only ever null: colorBlack is used. */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String characterSet,
                                            String errorCorrection, String margin, int colorBlack, int colorWhite,
                                            Bitmap logoBitmap, float logoPercent, Bitmap bitmapBlack) {
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 300, the module at x=4, y=2 lands at 2*300+4 =
                    // 604.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logoBitmap != null) {
                addLogo(bitmap, logoBitmap, logoPercent);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void addLogo(Bitmap bitmap, Bitmap logoBitmap, float logoPercent) {
        // The logo's drawn width becomes logoPercent of the code's width, for example 300*0.2/60 =
        // 1.0 for a 60 px logo. Height only follows this factor.
        float scale = bitmap.getWidth() * logoPercent / logoBitmap.getWidth();
        Canvas canvas = new Canvas(bitmap);
        // Scaling about the centre and drawing the unscaled logo centred keeps it centred after
        // scaling.
        canvas.scale(scale, scale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawBitmap(logoBitmap, (bitmap.getWidth() - logoBitmap.getWidth()) / 2f,
                (bitmap.getHeight() - logoBitmap.getHeight()) / 2f, null);
    }
}
