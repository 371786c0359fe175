/*
 * Builds meme images by stacking caption bitmaps above and below a picture, or by centering one
 * caption over it, and returns the result as encoded bytes. The GIF path decodes the frames,
 * composes each kept frame with the scaled captions and re-encodes them as an endlessly looping
 * GIF. The still-picture paths decode once and compress to JPEG. All three methods scale bitmaps
 * to a common width while keeping aspect ratio, draw onto an RGB_565 canvas, and recycle
 * intermediate bitmaps before returning.
 */
package ua.selvevel.crazypicture.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CreateMeme {


    /**
     * Callback for createGifMeme. It receives frame counts, not a percentage.
     */
    public interface ProgressMeme {
        void onProgress(int frame, int total);
    }

    public CreateMeme() {

    }


    /**
     * Returns the input untouched, without calling progressMeme, when both captions are null;
     * otherwise progressMeme must be non-null. The caption bitmaps are only read here and not
     * recycled, so the caller keeps ownership of them.
     */
    public byte[] createGifMeme(byte[] image, Bitmap textTop, Bitmap textBottom, ProgressMeme progressMeme) throws IOException {

        if (textTop == null && textBottom==null) return image;
        progressMeme.onProgress(0,0);

        Utils utils = new Utils(null);



        InputStream gis = new ByteArrayInputStream(image);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // The decoder takes its frames and delays from the stream during read, so the stream can
        // be closed right afterwards.
        GifDecoder gd = new GifDecoder();
        gd.read(gis);

        gis.close();

        List<Bitmap> memeFrames = new ArrayList<>();
        // The delay of frame 1 stands for every frame, because the encoder is given a single
        // delay.
        List<Bitmap> frames = new ArrayList<>();
        // long animations are thinned out to every second frame and slowed down
        int delay = gd.getFrameCount() > 25 ? (int)(1.5f*gd.getDelay(1)) : gd.getDelay(1);

        Log.i("animation", "get frame ----");
        // Example: 40 frames keeps indices 0, 2, ..., 38, which is 20 frames; with 25 frames or
        // fewer, every frame is kept.
        for (int i = 0; i < gd.getFrameCount(); i++) {
            if (gd.getFrameCount()<=25 || i % 2 == 0) {
                frames.add(gd.getFrame(i));
                Log.i("animation", "get frame ---- " + i);
            }
        }



        int height_text_top = 0, height_text_bottom = 0;
        int heightG = gd.getBitmap().getHeight();

        int width = gd.getBitmap().getWidth();
        // Captions are stretched to the GIF width while keeping their aspect ratio, e.g. a 600x100
        // caption on a 300-wide GIF becomes 300x50.
        Bitmap scaledTop = (textTop == null) ? null : utils.getResizedBitmap(textTop, width,
                (int) ((float) width / textTop.getWidth() * textTop.getHeight()));
        Bitmap scaledBottom = (textBottom == null) ? null : utils.getResizedBitmap(textBottom, width,
                (int) ((float) width / textBottom.getWidth() * textBottom.getHeight()));

        // Output height is the GIF height plus the height of each caption present; for a 200-high
        // GIF with only that top caption, it is 200 + 50 = 250.
        height_text_top = (scaledTop == null) ? heightG : heightG + scaledTop.getHeight();
        height_text_bottom = (scaledBottom == null) ? height_text_top : height_text_top + scaledBottom.getHeight();
        int offsetTop = (textTop == null) ? 0 : scaledTop.getHeight();
        int originH = gd.getBitmap().getHeight();
        int height = height_text_bottom;

        AnimatedGifEncoder gce = new AnimatedGifEncoder();
        gce.start(bos);
        gce.setDelay(delay);
        // A repeat count of 0 makes the encoded GIF loop forever.
        gce.setRepeat(0);
        int frameCount = frames.size();
        Log.i("animation", "create ----"+width+" "+height);
        for (int i = 0; i < frameCount; i++) {

            Log.i("animation", "create ----"+i);
            Bitmap original = frames.get(i);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Each frame gets a fresh canvas of the full output size: the top caption at y=0, the
            // GIF frame at offsetTop, and the bottom caption at offsetTop + originH.
            Bitmap iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(iconBitmap);

            if (scaledTop != null)
                canvas.drawBitmap(scaledTop, 0, 0, paint);
            canvas.drawBitmap(original, 0, offsetTop, paint);
            if (scaledBottom != null)
                canvas.drawBitmap(scaledBottom, 0, offsetTop + originH, paint);

            gce.addFrame(iconBitmap);
            // The source frame is recycled once drawn. The composed frame stays in memeFrames and is
            // recycled only after gce.finish().
            frames.get(i).recycle();
            memeFrames.add(iconBitmap);
        }
        // Progress is reported only at the start (0,0) and at the end (frameCount,frameCount), never
        // per frame.
        progressMeme.onProgress(frameCount,frameCount);
        Log.i("animation", "save byte ----");
        // finish completes the GIF data in bos, so bos must not be read before this call.
        gce.finish();
        for (int i = 0; i < memeFrames.size(); i++) {
            memeFrames.get(i).recycle();
        }
        if (scaledTop != null) scaledTop.recycle();
        if (scaledBottom != null) scaledBottom.recycle();
        Log.i("animation", "finish ----");
        byte[] result = bos.toByteArray();
        bos.close();

        return result;
    }


    /**
     * Returns the input unchanged when both captions are null. Unlike the GIF path, both caption
     * bitmaps are recycled here, so the caller must not use them afterwards.
     */
    public byte[] createImageMeme(byte[] image, Bitmap textTop, Bitmap textBottom) throws IOException {

        if (textTop == null && textBottom==null) return image;

        Utils utils = new Utils(null);

        Bitmap scaledTop, scaledBottom;

        int width = 0;
        // Output width is the caption width capped at 500, and a bottom caption overrides the top
        // one; e.g. a top caption 800 wide and a bottom caption 400 wide give 400.
        width = (textTop == null) ? width : (textTop.getWidth() < 500) ? textTop.getWidth() : 500;
        width = (textBottom == null) ? width : (textBottom.getWidth() < 500) ? textBottom.getWidth() : 500;

        scaledTop = (textTop == null) ? null : utils.getResizedBitmap(textTop, width,
                (int) ((float) width / textTop.getWidth() * textTop.getHeight()));
        scaledBottom = (textBottom == null) ? null : utils.getResizedBitmap(textBottom, width,
                (int) ((float) width / textBottom.getWidth() * textBottom.getHeight()));

        if (textTop != null) textTop.recycle();
        if (textBottom != null) textBottom.recycle();


        int offsetTop = (scaledTop == null) ? 0 : scaledTop.getHeight();
        int height_text_top = (scaledTop == null) ? 0 : scaledTop.getHeight();
        int height_text_bottom = height_text_top + ((scaledBottom == null) ? 0 : scaledBottom.getHeight());

        Log.i("animation", "create ----"+width+" "+height_text_bottom);
         // The picture is decoded at full size, then scaled to the output width, e.g. 1000x750 at
         // width 400 becomes 400x300.
         Bitmap origin = BitmapFactory.decodeByteArray(image, 0, image.length);
        Bitmap originScale = utils.getResizedBitmap(origin, width,
                (int) ((float) width / origin.getWidth() * origin.getHeight()));
        origin.recycle();
        int originH = originScale.getHeight();
        // Total height is both caption heights plus the scaled picture's height.
        int height = height_text_bottom + originScale.getHeight();

        Paint paint = new Paint();
        Bitmap iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(iconBitmap);
        if (scaledTop != null)
            canvas.drawBitmap(scaledTop, 0, 0, paint);
        canvas.drawBitmap(originScale, 0, offsetTop, paint);
        if (scaledBottom != null)
            canvas.drawBitmap(scaledBottom, 0, offsetTop + originH, paint);

        originScale.recycle();
         Log.i("animation", "save byte ----");
        if (scaledTop != null) scaledTop.recycle();
        if (scaledBottom != null) scaledBottom.recycle();
        Log.i("animation", "finish ----");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The result is encoded as JPEG at the maximum quality of 100.
        iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] result = stream.toByteArray();
        stream.close();
        iconBitmap.recycle();

        return result;
    }

    /**
     * Returns the input unchanged when there is no caption. Otherwise the caption bitmap is
     * recycled, its width is capped at 500, and the output keeps the scaled picture's size.
     */
    public byte[] createTextMeme(byte[] image, Bitmap textTop) throws IOException {

        if (textTop == null) return image;

        Utils utils = new Utils(null);

        Bitmap scaledTop;

        int width = 0;
        width = (textTop == null) ? width : (textTop.getWidth() < 500) ? textTop.getWidth() : 500;

        scaledTop = (textTop == null) ? null : utils.getResizedBitmap(textTop, width,
                (int) ((float) width / textTop.getWidth() * textTop.getHeight()));

        if (textTop != null) textTop.recycle();


        Bitmap origin = BitmapFactory.decodeByteArray(image, 0, image.length);
        Bitmap originScale = utils.getResizedBitmap(origin, width,
                (int) ((float) width / origin.getWidth() * origin.getHeight()));
        origin.recycle();
        int originH = originScale.getHeight();

        Paint paint = new Paint();
        // The canvas matches the scaled picture, so a caption taller than the picture gets a
        // negative offset and is cropped at both top and bottom.
        Bitmap iconBitmap = Bitmap.createBitmap(originScale.getWidth(), originScale.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(iconBitmap);
        canvas.drawBitmap(originScale, 0, 0, paint);
        // the text is centered vertically over the picture
        if (scaledTop != null)
            canvas.drawBitmap(scaledTop, 0, originH / 2 - scaledTop.getHeight() / 2, paint);

        originScale.recycle();
        Log.i("animation", "save byte ----");
        if (scaledTop != null) scaledTop.recycle();

        Log.i("animation", "finish ----");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] result = stream.toByteArray();
        stream.close();
        iconBitmap.recycle();

        return result;
    }

}
