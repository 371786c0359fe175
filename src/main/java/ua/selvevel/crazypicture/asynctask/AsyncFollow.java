/*
 * Sends a follow request about one user on a background AsyncTask and passes the server's
 * str_api_follow reply to AsyncInterface. The constructor stores the arguments and calls run at
 * once, so creating an instance fires the request. The listener gets onPreExecute before the call
 * and onPostExecute, on the main thread, afterwards.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_follow;
import ua.selvevel.crazypicture.utils.ApiServer;

public class AsyncFollow {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncFollow(Context context, String follow_user, boolean follow, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.follow_user = follow_user;
        this.follow = follow;

        run();
    }
    private String follow_user;
    private boolean follow;

    public void run()
    {
        AsyncTask<Void, Void, str_api_follow> task = new AsyncTask<Void, Void, str_api_follow>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected str_api_follow doInBackground(Void... voids) {
                // ApiServer.follow takes the boolean before the user id. Its reply goes to the
                // listener unchanged, null included.
                return new ApiServer(context).follow(follow, follow_user, true);
            }

            @Override
            protected void onPostExecute(str_api_follow str_api_follow) {
                super.onPostExecute(str_api_follow);
                asyncInterface.onPostExecute(str_api_follow);
            }
        };
        task.execute();
    }

    public interface AsyncInterface {
        void onPreExecute();
        void onPostExecute(str_api_follow item);
    }
}
