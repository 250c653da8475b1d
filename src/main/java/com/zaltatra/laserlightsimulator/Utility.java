/*
 * Stateless converters between Bitmap and byte arrays: getBytes feeds DBhelper's blobs, and
 * getPhoto reads them back.
 */
package com.zaltatra.laserlightsimulator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns bitmaps into PNG bytes for the database and back.
 */
public class Utility {

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public static Bitmap getPhoto(byte[] image) {
        // image must be non-null; bytes that cannot be decoded give null.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
