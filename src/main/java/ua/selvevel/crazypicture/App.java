package ua.selvevel.crazypicture;

import android.app.Application;

import com.bumptech.glide.Glide;

import java.io.InputStream;

import ua.selvevel.crazypicture.receiver.onBootDevice;
import ua.selvevel.crazypicture.struct.str_struct_images_list;
import ua.selvevel.crazypicture.utils.GiphyModelLoader;
import ua.selvevel.crazypicture.utils.Preference;

public class App extends Application {

    private Preference preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preference(this);

        // Glide loads a feed item by its image URL
        Glide.get(this).getRegistry().prepend(str_struct_images_list.class, InputStream.class, new GiphyModelLoader.Factory());

        // the daily new-meme alarms; onBootDevice registers them again after a reboot
        new onBootDevice().onReceive(this, null);
    }

    public Preference getPreferences() {
        return preferences;
    }
}
