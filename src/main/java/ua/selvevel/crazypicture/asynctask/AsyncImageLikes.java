/*
 * Loads a page of liked images of one type on a background AsyncTask and hands the str_api_images
 * result to AsyncInterface. The constructor stores the image type, count and offset and runs the
 * request at once, so each instance fires on creation. onPreExecute precedes the call, and
 * onPostExecute delivers the result on the main thread.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_images;
import ua.selvevel.crazypicture.utils.ApiServer;

public class AsyncImageLikes {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncImageLikes(Context context, int image_type, int count, int offset, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.image_type = image_type;
        this.offset = offset;
        this.count = count;

        run();
    }
    private int image_type;
    private int offset, count;

    public void run()
    {
        AsyncTask<Void, Void, str_api_images> task = new AsyncTask<Void, Void, str_api_images>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected str_api_images doInBackground(Void... voids) {
                // Argument order is image_type, count, offset, matching the constructor's
                // parameter order.
                return new ApiServer(context).getLikes(image_type, count, offset, true);
            }

            @Override
            protected void onPostExecute(str_api_images str_api_images) {
                super.onPostExecute(str_api_images);
                asyncInterface.onPostExecute(str_api_images);
            }
        };
        task.execute();
    }

    public interface AsyncInterface {
        void onPreExecute();
        void onPostExecute(str_api_images item);
    }
}
