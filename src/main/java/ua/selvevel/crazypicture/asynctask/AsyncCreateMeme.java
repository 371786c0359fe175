/*
 * Builds a meme file for one image item and reports the saved path through AsyncInterface. The
 * constructor loads the source according to its image type: Glide for picture and text items,
 * GifDownloader for animations. It then hands the loaded source to runImage, runQuote or
 * runAnimation. Each of those runs an AsyncTask that either returns an existing file with the same
 * name at once, or has CreateMeme combine the source bytes with the given bitmaps and writes the
 * result with Files. The listener gets onPreExecute, progress for animations only, and finally
 * onPostExecute with the path, or null when loading or building fails.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.CreateMeme;
import ua.selvevel.crazypicture.utils.Files;

public class AsyncCreateMeme {


    public enum CreateType {SAVE, SHARE}

    private Context context;
    private AsyncInterface asyncInterface;

    /**
     * Loading begins inside the constructor, so creating the instance is what starts the work. The
     * fields are assigned before the switch because the load callbacks and the later tasks read
     * them. bmpTop and bmpBottom feed the picture and animation builds, and bmpCenter feeds only
     * the text build.
     */
    public AsyncCreateMeme(Context context, final str_struct_images_list item, Bitmap bmpTop, Bitmap bmpCenter, Bitmap bmpBottom, final CreateType createType, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.item = item;
        this.bmpTop = bmpTop;
        this.bmpCenter = bmpCenter;
        this.bmpBottom = bmpBottom;
        this.createType = createType;

        // An image type matching none of the three cases starts no load, and no listener method is
        // ever called.
        switch (item.getItem().getImage_type())
        {
            case Const.IMAGE_TYPE_PICTURE:
                // The URL string is parsed into a Uri and loaded as a Drawable, which runImage
                // later casts to BitmapDrawable.
                Glide.with(context)
                        .load(Uri.parse(item.getItem().getImage_url()))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                runImage(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // A failed picture load reports null straight away, and no
                                // onPreExecute call comes before it.
                                asyncInterface.onPostExecute(null);
                            }
                        });
                break;
            case Const.IMAGE_TYPE_ANIMATION:
                // The animation is fetched into a local file, whose bytes runAnimation reads and
                // passes to createGifMeme.
                new GifDownloader(context, item.getItem().getImage_url(), new GifDownloader.AsyncInterface() {
                    @Override
                    public void onComplete(GifDownloader.Result result) {

                        // Downloader results are keyed by URL. If this URL has no file, the
                        // listener gets onPostExecute(null) without onPreExecute.
                        File file = result.success.get(item.getItem().getImage_url());
                        if(file != null)
                            runAnimation(file);
                        else
                            asyncInterface.onPostExecute(null);
                    }
                });
                break;
            case Const.IMAGE_TYPE_TEXT:
                // Text items load exactly as pictures do but continue into runQuote.
                Glide.with(context)
                        .load(Uri.parse(item.getItem().getImage_url()))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                runQuote(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                asyncInterface.onPostExecute(null);
                            }
                        });
                break;
        }
    }


    /**
     * Inputs captured by the constructor and read later on the background threads of the build
     * tasks.
     */
    private str_struct_images_list item;
    private Bitmap bmpTop;
    private Bitmap bmpCenter;
    private Bitmap bmpBottom;
    private CreateType createType;
    /**
     * Public, so it can be called with an already loaded drawable, skipping the constructor's
     * load. The drawable must be a BitmapDrawable; otherwise the cast throws inside the try and
     * the listener receives null.
     */
    public void runImage(final Drawable drawable)
    {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {

                String result = null;
                try
                {

                    // The directory string is joined to the external storage path by plain
                    // concatenation, so it must carry its own leading separator for the file to
                    // land inside that root.
                    String dir = context.getString(R.string.directory_root);
                    // The name depends only on the image id, so id 42 gives 42.jpg, and every
                    // build for the same item maps to that one file.
                    String fileName = String.valueOf(item.getItem().getImage_id())+".jpg";

                    File check = new File(Environment.getExternalStorageDirectory().getPath() + dir, fileName);
                    // An existing file is returned as is without rebuilding, so the bitmaps passed
                    // to this instance are not drawn onto it.
                    if(check.exists())
                    {
                        return new File(Environment.getExternalStorageDirectory().getPath() + dir, fileName).getAbsolutePath();
                    }


                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encodes the loaded bitmap as JPEG at quality 100 to get the byte array
                    // that createImageMeme takes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] data = baos.toByteArray();

                    Files files = new Files();
                    // If anything above throws, result stays null and the exception is only
                    // printed, so the listener sees null.
                    result = files.writeToFile(dir, fileName, new CreateMeme().createImageMeme(data, bmpTop, bmpBottom));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the main thread with the new path, the cached path, or null.
                asyncInterface.onPostExecute(s);

            }
        };
        task.execute();
    }

    /**
     * Same flow as runImage but for the downloaded GIF file, plus progress reports while
     * createGifMeme works.
     */
    public void runAnimation(final File file)
    {
        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
                // Resets the listener's progress to 0 of 0 before any real counts arrive from the
                // background thread.
                asyncInterface.onUpdateProgress(0, 0);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values always holds the two numbers from publishProgress: values[0] is progress
                // and values[1] is size.
                asyncInterface.onUpdateProgress(values[0], values[1]);
            }

            @Override
            protected String doInBackground(Void... voids) {
                String result = null;

                try
                {

                    String dir = context.getString(R.string.directory_root);
                    // Same id-based naming with a .gif suffix, so id 42 gives 42.gif and never
                    // clashes with 42.jpg.
                    String fileName = String.valueOf(item.getItem().getImage_id())+".gif";

                    File check = new File(Environment.getExternalStorageDirectory().getPath() + dir, fileName);
                    if(check.exists())
                    {
                        return new File(Environment.getExternalStorageDirectory().getPath() + dir, fileName).getAbsolutePath();
                    }


                    Files files = new Files();
                    byte[] data = files.read(file);
                    result = files.writeToFile(dir, fileName, new CreateMeme().createGifMeme(data, bmpTop, bmpBottom, new CreateMeme.ProgressMeme() {
                        @Override
                        public void onProgress(int progress, int size) {
                            // Called on the background thread; AsyncTask delivers these values to
                            // onProgressUpdate on the main thread.
                            publishProgress(progress, size);
                        }
                    }));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                asyncInterface.onPostExecute(s);
            }
        };
        task.execute();
    }

    /**
     * Same steps as runImage, but the JPEG bytes go to createTextMeme together with bmpCenter
     * alone.
     */
    public void runQuote(final Drawable drawable)
    {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {

                String result = null;
                try
                {

                    String dir = context.getString(R.string.directory_root);
                    String fileName = String.valueOf(item.getItem().getImage_id())+".jpg";

                    File check = new File(Environment.getExternalStorageDirectory().getPath() + dir, fileName);
                    if(check.exists())
                    {
                        return new File(Environment.getExternalStorageDirectory().getPath() + dir, fileName).getAbsolutePath();
                    }


                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] data = baos.toByteArray();

                    Files files = new Files();
                    result = files.writeToFile(dir, fileName, new CreateMeme().createTextMeme(data, bmpCenter));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                asyncInterface.onPostExecute(s);

            }
        };
        task.execute();
    }

    /**
     * onPreExecute fires when a build task starts and onUpdateProgress only for animations.
     * onPostExecute carries a path or null, both after a build and after a failed load.
     */
    public interface AsyncInterface {
        void onPreExecute();
        void onUpdateProgress(int progress, int total);
        void onPostExecute(String file);
    }
}
