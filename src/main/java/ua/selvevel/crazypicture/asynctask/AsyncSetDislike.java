/*
 * Wraps one ApiServer dislike request in an AsyncTask that starts as soon as the object exists.
 * The listener hears onPreExecute before the request goes out, on the thread that built the
 * object, and onPostExecute with the server's answer afterwards.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_setLike;
import ua.selvevel.crazypicture.utils.ApiServer;

/**
 * Sets or clears the dislike of one image in the background as soon as the object is constructed.
 * The ApiServer result reaches the listener on the main thread unchanged.
 */
public class AsyncSetDislike {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncSetDislike(Context context, boolean dislike, int image_id, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.dislike = dislike;
        this.image_id = image_id;
        // Called last, so dislike and image_id, declared further down, hold their values before
        // the task starts.
        run();
    }

    private boolean dislike;
    private int image_id;

    public void run()
    {
        AsyncTask<Void, Void, str_api_setLike> task = new AsyncTask<Void, Void, str_api_setLike>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected str_api_setLike doInBackground(Void... voids) {
                // Runs on a background thread with a fresh ApiServer for each request.
                return new ApiServer(context).setImageDisLike(dislike, image_id, true);
            }

            @Override
            protected void onPostExecute(str_api_setLike str_api_setLike) {
                super.onPostExecute(str_api_setLike);
                asyncInterface.onPostExecute(str_api_setLike);
            }
        };
        // Every run call builds and executes a new task, so a second call sends the request again.
        task.execute();
    }

    public interface AsyncInterface {
        void onPreExecute();
        void onPostExecute(str_api_setLike item);
    }
}
