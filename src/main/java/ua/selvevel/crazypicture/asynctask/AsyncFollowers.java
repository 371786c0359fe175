/*
 * Fetches a page of a user's followers on a background AsyncTask and hands the
 * str_api_following_followers result to AsyncInterface. The constructor stores the user id, count
 * and offset and calls run immediately, so each instance starts its request on creation. Calling
 * run again repeats the same request. The listener sees onPreExecute before the request and
 * onPostExecute, on the main thread, with the result.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_following_followers;
import ua.selvevel.crazypicture.utils.ApiServer;

public class AsyncFollowers {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncFollowers(Context context, String user_id, int count, int offset, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.user_id = user_id;
        this.offset = offset;
        this.count = count;

        run();
    }
    private String user_id;
    private int offset, count;

    public void run()
    {
        AsyncTask<Void, Void, str_api_following_followers> task = new AsyncTask<Void, Void, str_api_following_followers>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected str_api_following_followers doInBackground(Void... voids) {
                // count comes before offset in this call, the reverse of the order the constructor
                // assigns them.
                return new ApiServer(context).followers(user_id, count, offset, true);
            }

            @Override
            protected void onPostExecute(str_api_following_followers str_api_following_followers) {
                super.onPostExecute(str_api_following_followers);
                asyncInterface.onPostExecute(str_api_following_followers);
            }
        };
        task.execute();
    }

    public interface AsyncInterface {
        void onPreExecute();
        void onPostExecute(str_api_following_followers item);
    }
}
