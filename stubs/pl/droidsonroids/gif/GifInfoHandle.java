// Stands in for android-gif-drawable's GifInfoHandle (a native AAR no registry serves as a jar):
// opens a GIF file and decodes its frames with the pure-Java GIF decoder that Glide 3.7.0 carries.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.IOException;
import java.io.RandomAccessFile;

public class GifInfoHandle {

    private final GifDecoder decoder;
    private Bitmap frame;

    /** Reads and decodes the GIF at path; IOException when the file can't be read or is no GIF. */
    public GifInfoHandle(String path) throws IOException {
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        }
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("Not a GIF file: " + path);
        }
        decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
                bitmap.recycle();
            }
        });
        decoder.setData(header, data);
        if (advance() == null) {
            throw new IOException("Bad GIF data: " + path);
        }
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    /** The frame decoded last. */
    public Bitmap getFrame() {
        return frame;
    }

    /** How long the current frame stays on screen, in ms. */
    public int getFrameDuration() {
        return decoder.getDelay(decoder.getCurrentFrameIndex());
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /** Decodes the next frame (the first again after the last); null when it can't be decoded. */
    public Bitmap advance() {
        decoder.advance();
        Bitmap next = decoder.getNextFrame();
        if (next != null) {
            frame = next;
        }
        return next;
    }
}
