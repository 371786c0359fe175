package ua.selvevel.crazypicture.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one GIF through Glide's disk cache in the background, starting from the constructor.
 * The listener gets the result on the main thread; a failed download leaves success empty.
 */
public class GifDownloader {

    private Context context;
    private AsyncInterface asyncInterface;
    private String url;

    public GifDownloader(Context context, String url, AsyncInterface asyncInterface) {
        this.context = context;
        this.asyncInterface = asyncInterface;
        this.url = url;
        run();
    }

    public void run()
    {
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                Result result = new Result();
                try {
                    result.success.put(url, Glide.with(context).downloadOnly().load(url).submit().get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                asyncInterface.onComplete(result);
            }
        };
        task.execute();
    }

    /**
     * success maps each downloaded URL to its file.
     */
    public static class Result {
        public Map<String, File> success = new HashMap<>();
    }

    public interface AsyncInterface {
        void onComplete(Result result);
    }
}
