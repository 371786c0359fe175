/*
 * Loads one page of tags through ApiServer on an AsyncTask that the constructor starts. The
 * listener hears onPreExecute before the request and onPostExecute with the str_api_tags answer
 * after it.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_tags;
import ua.selvevel.crazypicture.utils.ApiServer;

/**
 * Fetches one page of tags in the background, starting from the constructor. The ApiServer result
 * reaches the listener on the main thread unchanged.
 */
public class AsyncTags {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncTags(Context context, int count, int offset, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.offset = offset;
        this.count = count;
        // Started only after count and offset, declared below, are stored.
        run();
    }

    private int offset, count;

    public void run()
    {
        AsyncTask<Void, Void, str_api_tags> task = new AsyncTask<Void, Void, str_api_tags>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected str_api_tags doInBackground(Void... voids) {
                // count and offset pass to getTags in the order the constructor takes them.
                return new ApiServer(context).getTags(count, offset, true);
            }

            @Override
            protected void onPostExecute(str_api_tags str_api_tags) {
                super.onPostExecute(str_api_tags);
                asyncInterface.onPostExecute(str_api_tags);
            }
        };
        // Each run makes its own task, so calling run again fetches the same page again.
        task.execute();
    }

    public interface AsyncInterface {
        void onPreExecute();
        void onPostExecute(str_api_tags item);
    }
}
