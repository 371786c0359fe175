/*
 * Lists apps in a RecyclerView, with a spinner row after the last app while more data is loading.
 * The caller owns the list and swaps it with updateList, and turns the spinner on or off with
 * setLoading; both redraw every row. getItemCount adds one slot while loading, and getItemViewType
 * marks the slot at index items.size() as the spinner. onCreateViewHolder and onBindViewHolder
 * then pick the matching holder and fill it, loading images with Glide. Taps on an app row go to
 * onAppClick, which a subclass supplies.
 */
package ua.selvevel.crazypicture.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.struct.str_struct_app;

public abstract class AdapterApps extends RecyclerView.Adapter<AdapterApps.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    private List<str_struct_app> items;
    /**
     * Starts true, so a new adapter shows the spinner row until setLoading(false) is called.
     */
    private boolean isLoading = true;

    private AppCompatActivity context;

    private Typeface sfRegular;

    public AdapterApps(AppCompatActivity context, List<str_struct_app> items) {
        this.context = context;
        this.items = items;

        this.sfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Display-Regular.otf");
    }

    public void updateList(List<str_struct_app> items) {
        // Keeps the caller's list itself, so later changes the caller makes to it appear only
        // after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 5 apps and loading on this gives 6, the extra slot being the spinner. With a null
        // list it is 1 while loading and 0 otherwise.
        return (items == null ? 0 : items.size()) + (isLoading ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_ITEM: {
                // Only reached for positions below items.size(), so the index is in range.
                final str_struct_app item = items.get(position);
                ViewHolderApp holderApps = (ViewHolderApp) holder;

                // Fits the icon inside its view without cropping and shows the launcher icon until
                // the image arrives.
                Glide.with(context)
                        .load(Uri.parse(item.getImage()))
                        .apply(RequestOptions.centerInsideTransform())
                        .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_compat))
                        .into(holderApps.icon);

                holderApps.title.setText(item.getName());
                holderApps.description.setText(item.getDescription());
                // The stored rating is divided by 20 for the star bar, so a value of 90 shows as
                // 4.5.
                holderApps.rating.setRating(item.getRating() / 20f);

                // The listener is replaced on each bind, so a recycled row never reports the app
                // it showed before.
                holderApps.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAppClick(item);
                    }
                });

                break;
            }
            case TYPE_LOADING: {
                ViewHolderLoading holderLoading = (ViewHolderLoading) holder;
                Glide.with(context)
                        .load(R.mipmap.ic_loading)
                        .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_compat))
                        .into(holderLoading.loading);

                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list makes every position a spinner. Otherwise only the slot right after the last
        // app is one, and that slot exists only while isLoading is true.
        return (items == null || position == items.size()) ? TYPE_LOADING : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_apps_item, parent, false);

                return new ViewHolderApp(v, context, sfRegular);
            }
            // Any view type other than TYPE_ITEM gets the spinner layout.
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_loading, parent, false);

                return new ViewHolderLoading(v, context);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public abstract void onAppClick(str_struct_app item);

    public class ViewHolderLoading extends ViewHolder {
        ImageView loading;

        ViewHolderLoading(View v, Context context) {
            super(v, context, TYPE_LOADING);

            loading = v.findViewById(R.id.ITEM_LOADING);
        }
    }

    public class ViewHolderApp extends ViewHolder {
        ImageView icon;

        TextView title;
        TextView description;

        LinearLayout layout;

        RatingBar rating;

        public ViewHolderApp(View v, Context context, Typeface typeface) {
            super(v, context, TYPE_ITEM);

            icon = v.findViewById(R.id.ITEM_IMAGE);

            title = v.findViewById(R.id.ITEM_TITLE);
            description = v.findViewById(R.id.ITEM_DESCRIPTION);

            layout = v.findViewById(R.id.ITEM_LAYOUT);

            rating = v.findViewById(R.id.ITEM_RATING);

            title.setTypeface(typeface);
            description.setTypeface(typeface);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by each subclass constructor to its own view type; binding reads getItemViewType
         * instead.
         */
        private int type;

        public ViewHolder(View v, Context context, int type) {
            super(v);

            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
