/*
 * Lets Glide load list items directly. Glide asks the factory for a loader, the loader accepts any
 * list item, and it passes the item's image URL to the wrapped GlideUrl loader, which fetches the
 * stream.
 */
package ua.selvevel.crazypicture.utils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

import ua.selvevel.crazypicture.struct.str_struct_images_list;

/** Glide model loader that loads list items by their image URL. */
public class GiphyModelLoader extends BaseGlideUrlLoader<str_struct_images_list> {

    public GiphyModelLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
        super(concreteLoader);
    }

    /**
     * Accepts every model without inspecting it.
     */
    @Override
    public boolean handles(str_struct_images_list str) {
        return  true;

    }

    /**
     * The requested width, height and options are ignored, so the same URL is fetched at any size.
     */
    @Override
    protected String getUrl(str_struct_images_list model, int width, int height, Options options) {
        return model.getItem().getImage_url();
    }

    /** The default factory for {@link GiphyModelLoader}. */
    public static class Factory
            implements ModelLoaderFactory<str_struct_images_list, InputStream> {

        @Override
        public ModelLoader<str_struct_images_list, InputStream> build(
                MultiModelLoaderFactory multiFactory) {
            // The wrapped loader comes from Glide's registry for GlideUrl to InputStream, so
            // fetching is delegated to it.
            return new GiphyModelLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // ignored
        }
    }
}
