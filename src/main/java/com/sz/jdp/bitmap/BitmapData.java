package com.sz.jdp.bitmap;

import android.net.Uri;

import java.io.Serializable;

public class BitmapData implements Serializable {
    // Uri is not Serializable: kept as its string
    private String uri;

    public Uri getUri() {
        return Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri.toString();
    }
}
