/*
 * Shared, stateless header listener that makes ImageDecoder return a mutable bitmap, so images
 * decoded with it can be edited after decoding.
 */
package com.welvelia.shades.media;

import android.graphics.ImageDecoder;

public final class MutableImageListener implements ImageDecoder.OnHeaderDecodedListener {
    public static final MutableImageListener INSTANCE = new MutableImageListener();

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        decoder.setMutableRequired(true);
    }
}
