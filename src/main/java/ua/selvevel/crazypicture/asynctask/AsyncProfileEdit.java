/*
 * Sends edited profile fields and two image values to ApiServer.setUserInfo on a background
 * AsyncTask and returns the str_api_login reply to AsyncInterface. Upload progress from
 * HttpRequest arrives on the worker thread and is reposted through a Handler, so the listener's
 * onProgress runs on that Handler's thread. The constructor calls run at once, so creating an
 * instance starts the upload. onPreExecute comes first and onPostExecute ends the run with the
 * reply.
 */
package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import ua.selvevel.crazypicture.struct.str_api_login;
import ua.selvevel.crazypicture.utils.ApiServer;
import ua.selvevel.crazypicture.utils.HttpRequest;

public class AsyncProfileEdit {

    private Context context;
    private AsyncInterface asyncInterface;

    public AsyncProfileEdit(Context context, String firstname, String lastname, String nikname, String short_about, String website, String image_ava, String image_cover, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.firstname = firstname;
        this.lastname = lastname;
        this.nikname = nikname;
        this.short_about = short_about;
        this.website = website;
        this.image_ava = image_ava;
        this.image_cover = image_cover;

        run();
    }

    private String firstname, lastname, nikname, short_about, website, image_ava, image_cover;

    /**
     * Built by the field initializer during construction with the no-argument constructor, so it
     * binds to the Looper of the thread creating this object. That thread must have a Looper, as
     * the main thread does.
     */
    private Handler handler = new Handler();
    public void run()
    {
        AsyncTask<Void, Void, str_api_login> task = new AsyncTask<Void, Void, str_api_login>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncInterface.onPreExecute();
            }

            @Override
            protected str_api_login doInBackground(Void... voids) {
                // Seven profile values are passed in the constructor's order, then the progress
                // callback, then the trailing flag.
                return new ApiServer(context).setUserInfo(firstname, lastname, nikname, short_about, website, image_ava, image_cover, new HttpRequest.Progress() {
                    @Override
                    public void onProgress(final int progress, final int max) {
                        // progress and max are final so the Runnable can capture them, and each
                        // report becomes one message on the Handler's queue.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                asyncInterface.onProgress(progress, max);
                            }
                        });
                    }
                }, true);
            }

            @Override
            protected void onPostExecute(str_api_login str_api_login) {
                super.onPostExecute(str_api_login);
                asyncInterface.onPostExecute(str_api_login);
            }
        };
        task.execute();
    }

    public interface AsyncInterface {
        void onPreExecute();
        void onProgress(int progress, int max);
        void onPostExecute(str_api_login item);
    }
}
