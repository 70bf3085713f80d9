/*
 * Adds a Bitmap to IMessage; it is set through setBitmap, and no getter is declared here.
 */
package com.cyrovel.video.cscenter.chatui.model;

import android.graphics.Bitmap;

public class ImageMessage extends IMessage {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
