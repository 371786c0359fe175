/*
 * Requests the start-up info from ApiServer on an AsyncTask that the constructor launches. Instead
 * of a listener interface, subclasses implement onPreExecute and onPostExecute, which the task
 * calls before and after the request.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import ua.selvevel.crazypicture.struct.str_api_startAppInfo;
import ua.selvevel.crazypicture.utils.ApiServer;
import ua.selvevel.crazypicture.utils.Preference;

/**
 * Asks the server for the start-up values with the stored push id, token and noreg, starting from
 * the constructor. The subclass gets both callbacks on the main thread.
 */
public abstract class AsyncStartInfo {

    private Context context;

    public AsyncStartInfo(Context context) {
        this.context = context;
        // The task starts inside this constructor, so fields a subclass sets in its own
        // declarations or constructor are not yet set when onPreExecute runs.
        run();
    }

    public void run()
    {
        AsyncTask<Void, Void, str_api_startAppInfo> task = new AsyncTask<Void, Void, str_api_startAppInfo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AsyncStartInfo.this.onPreExecute();
            }

            @Override
            protected str_api_startAppInfo doInBackground(Void... voids) {
                Preference preference = new Preference(context);
                // Preference is read on the background thread when the task runs, so the push id,
                // token and noreg are those stored at that moment.
                return new ApiServer(context).startApp(preference.getPushId(), preference.getToken(), preference.getNoreg(), true);
            }

            @Override
            protected void onPostExecute(str_api_startAppInfo str_api_startAppInfo) {
                super.onPostExecute(str_api_startAppInfo);
                // AsyncStartInfo.this is needed because the anonymous task has methods of the same
                // names; without it the call would recurse into itself.
                AsyncStartInfo.this.onPostExecute(str_api_startAppInfo);
            }
        };
        task.execute();
    }

    public abstract void onPreExecute();

    public abstract void onPostExecute(str_api_startAppInfo result);
}
