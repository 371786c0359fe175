/*
 * Requests the recommended apps list from ApiServer on a background AsyncTask and passes the
 * str_api_apps result to AsyncInterface. The constructor calls run immediately, so creating an
 * instance starts the request. onPreExecute reaches the listener before it, and onPostExecute
 * delivers the result on the main thread.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_apps;
import ua.selvevel.crazypicture.utils.ApiServer;

public class AsyncGetApps {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncGetApps(Context context, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        run();
    }

    public void run()
    {
        AsyncTask<Void, Void, str_api_apps> task = new AsyncTask<Void, Void, str_api_apps>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected str_api_apps doInBackground(Void... voids) {
                return new ApiServer(context).getRecommendedApps(true);
            }

            @Override
            protected void onPostExecute(str_api_apps apps) {
                super.onPostExecute(apps);
                asyncInterface.onPostExecute(apps);
            }
        };
        // execute uses AsyncTask's default serial executor, so this request queues behind other
        // AsyncTasks started the same way.
        task.execute();
    }

    public interface AsyncInterface {
        void onPreExecute();
        void onPostExecute(str_api_apps item);
    }
}
