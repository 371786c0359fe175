/*
 * Fetches the splash image set from ApiServer on a background AsyncTask and passes the
 * str_api_images result to AsyncInterface. The constructor takes no request arguments and calls
 * run immediately, so creating an instance starts the request. The listener gets onPreExecute
 * before it and onPostExecute on the main thread.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_images;
import ua.selvevel.crazypicture.utils.ApiServer;

public class AsyncImageSplash {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncImageSplash(Context context, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        run();
    }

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
                // The result goes to onPostExecute unchanged, null included.
                return new ApiServer(context).getSplash(true);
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
