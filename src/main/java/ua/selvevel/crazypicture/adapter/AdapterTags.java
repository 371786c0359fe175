/*
 * Lists tags in a RecyclerView, each with a round image, its name, and a line joining a count with
 * a time written in one of three formats by age. While loading, a spinner row follows the last
 * tag. The caller supplies and replaces the list with updateList and turns the spinner on or off
 * with setLoading; both redraw everything. getItemCount, getItemViewType and onCreateViewHolder
 * agree that the slot at index items.size() is the spinner, and onBindViewHolder fills whichever
 * holder it gets. Taps on a tag row go to onTagClick, which a subclass supplies.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.struct.str_struct_tag;

public abstract class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    private List<str_struct_tag> items;
    /**
     * True at start, so the spinner row shows until setLoading(false) is called.
     */
    private boolean isLoading = true;

    private AppCompatActivity context;

    private Typeface sfRegular;

    /**
     * Built once with the locale current at construction and reused on every bind rather than
     * created per row.
     */
    private SimpleDateFormat dateFormatDayYear;
    private SimpleDateFormat dateFormatDay;
    private SimpleDateFormat dateFormatTime;

    public AdapterTags(AppCompatActivity context, List<str_struct_tag> items) {
        this.context = context;
        this.items = items;

        this.sfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Display-Regular.otf");

        dateFormatDayYear = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        dateFormatDay = new SimpleDateFormat("dd MMM", Locale.getDefault());
        dateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public void updateList(List<str_struct_tag> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 10 tags while loading gives 11 slots, the last being the spinner. A null
        // list gives 1 while loading and 0 otherwise.
        return (items == null ? 0 : items.size()) + (isLoading ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM: {
                // The index is in range because getItemViewType gives TYPE_ITEM only below
                // items.size().
                final str_struct_tag item = items.get(position);

                ViewHolderTag holderTag = (ViewHolderTag) holder;

                // The image is cropped to a circle, with the launcher icon shown until it loads.
                Glide.with(context)
                        .load(Uri.parse(item.getImage_url()))
                        .apply(RequestOptions.circleCropTransform())
                        .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_compat))
                        .into(holderTag.icon);

                // get date and time of the tag
                Calendar itemCalendar = Calendar.getInstance();
                // The tag time is in seconds, so it is scaled to milliseconds. The long literal
                // makes the product a long even if the time is an int.
                itemCalendar.setTimeInMillis(item.getTime() * 1000L);

                // get current time
                long currentTime = System.currentTimeMillis() / 1000;

                holderTag.title.setText(item.getTag_name());
                // Picks the time text by age. A tag 3600 seconds old is newer than 86400 seconds
                // and shows only HH:mm. One two days old from this calendar year shows dd MMM. One
                // from an earlier year shows dd.MM.yyyy. The count and this text fill the two
                // arguments of tag_description.
                holderTag.description.setText(context.getString(R.string.tag_description, String.valueOf(item.getCount()), ((currentTime - 86400) < item.getTime() ? dateFormatTime.format(itemCalendar.getTime()) :
                        (itemCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? dateFormatDay : dateFormatDayYear).format(itemCalendar.getTime()))));

                // Replaced on every bind, so a recycled row reports the tag it now shows.
                holderTag.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTagClick(item);
                    }
                });

                break;
            }
            case TYPE_LOADING: {
                ViewHolderLoading holderLoading = (ViewHolderLoading) holder;

                // The spinner row loads a fixed image resource, with the same placeholder as the
                // tag icons.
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
        // With a null list every slot is the spinner. Otherwise only index items.size() is, and it
        // exists only while loading.
        return (items == null || position == items.size()) ? TYPE_LOADING : TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tag_item, parent, false);

                return new ViewHolderTag(v, context, sfRegular);
            }
            // Every view type other than TYPE_ITEM gets the spinner layout.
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

    public abstract void onTagClick(str_struct_tag tag);

    public class ViewHolderLoading extends ViewHolder {
        ImageView loading;

        ViewHolderLoading(View v, Context context) {
            super(v, context, TYPE_LOADING);

            loading = v.findViewById(R.id.ITEM_LOADING);
        }
    }

    public class ViewHolderTag extends ViewHolder {
        ImageView icon;

        TextView title;
        TextView description;

        LinearLayout layout;

        public ViewHolderTag(View v, Context context, Typeface typeface) {
            super(v, context, TYPE_ITEM);

            icon = v.findViewById(R.id.ITEM_IMAGE);

            title = v.findViewById(R.id.ITEM_TITLE);
            description = v.findViewById(R.id.ITEM_DESCRIPTION);

            layout = v.findViewById(R.id.ITEM_LAYOUT);

            title.setTypeface(typeface);
            description.setTypeface(typeface);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by each subclass constructor to its view type; onBindViewHolder switches on
         * getItemViewType rather than this.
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
