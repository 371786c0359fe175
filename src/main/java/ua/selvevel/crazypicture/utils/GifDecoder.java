package ua.selvevel.crazypicture.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF at once through Glide's StandardGifDecoder, so frames can be read
 * by index.
 */
public class GifDecoder {

    private final StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
    private final List<Bitmap> frames = new ArrayList<>();

    public void read(InputStream is) {
        decoder.read(is, 0);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            frames.add(decoder.getNextFrame());
        }
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * In milliseconds; -1 for a frame that does not exist.
     */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }

    public Bitmap getFrame(int n) {
        return frames.get(n);
    }

    /**
     * The first frame.
     */
    public Bitmap getBitmap() {
        return getFrame(0);
    }
}
