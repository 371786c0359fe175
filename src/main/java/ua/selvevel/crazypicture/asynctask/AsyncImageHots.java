/*
 * Loads a page of hot images of one type on a background AsyncTask and passes the str_api_images
 * result to AsyncInterface. The constructor stores time, image type, count and offset and calls
 * run right away, so creation starts the request. The listener receives onPreExecute before the
 * call and onPostExecute, on the main thread, with the result.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_images;
import ua.selvevel.crazypicture.utils.ApiServer;

public class AsyncImageHots {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncImageHots(Context context, int time, int image_type, int count, int offset, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.image_type = image_type;
        this.offset = offset;
        this.count = count;
        this.time = time;

        run();
    }
    private int image_type;
    private int offset, count, time;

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
                // time goes first, ahead of image_type, count and offset; the result is forwarded
                // as returned.
                return new ApiServer(context).getHots(time, image_type, count, offset, true);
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
