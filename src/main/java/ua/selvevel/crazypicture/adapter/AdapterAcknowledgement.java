/*
 * Shows a fixed list of acknowledgement entries, each a title paired with a link, built from two
 * parallel string-array resources when the adapter is created. generateList fills the items and
 * refreshes the view. onCreateViewHolder inflates a row and applies one shared font.
 * onBindViewHolder fills that row, hides the divider under the last entry and forwards taps to
 * onOpen, which a subclass must supply.
 */
package ua.selvevel.crazypicture.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.struct.str_acknowledgement;

public abstract class AdapterAcknowledgement extends RecyclerView.Adapter<AdapterAcknowledgement.ViewHolder> {
    /**
     * Rebuilt by generateList, which the constructor calls, so it is set before any row is bound.
     */
    private List<str_acknowledgement> items;
    private Context context;
    private Typeface sfRegular;

    public AdapterAcknowledgement(Activity context) {
        this.context = context;

        // Loaded once and shared by every row, so creating a row does not read the font asset
        // again.
        this.sfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Display-Regular.otf");

        generateList();
    }

    public void generateList() {
        if (items != null)
            items.clear();

        items = new ArrayList<>();

        // Titles and links are paired by index. The link array needs at least as many entries as
        // the title array, or the loop throws an index error. Extra links are ignored.
        String[] title_list = context.getResources().getStringArray(R.array.acknowlegement_title);
        String[] link_list = context.getResources().getStringArray(R.array.acknowlegement_link);

        for (int i = 0; i < title_list.length; i++)
            items.add(new str_acknowledgement(title_list[i], link_list[i]));

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final str_acknowledgement item = items.get(position);

        // The cast holds because onCreateViewHolder only ever returns a ViewHolderItem.
        ViewHolderItem holderItem = (ViewHolderItem) holder;

        // set values
        holder.title.setText(item.getTitle());
        holderItem.subtitle.setText(item.getLink());

        // set click
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry captured when this row was bound, so a recycled row reports
                // what it shows now.
                onOpen(item);
            }
        });

        // set view divider
        if (position == (items.size() - 1)) {
            // With three items only position 2 hides its divider. The else branch matters because
            // a recycled row keeps whatever visibility it had before.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_acknowledgement_item, parent, false);

        return new ViewHolderItem(v, sfRegular);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Receives the tapped entry; the subclass decides what opening it means.
     */
    public abstract void onOpen(str_acknowledgement item);

    public class ViewHolderItem extends ViewHolder {
        TextView subtitle;

        public ViewHolderItem(View v, Typeface typeface) {
            super(v, typeface);

            subtitle = v.findViewById(R.id.ITEM_SUB);
            subtitle.setTypeface(typeface);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView title;

        FrameLayout divider;

        public ViewHolder(View v, Typeface typeface) {
            super(v);

            layout = v.findViewById(R.id.ITEM_LAYOUT);

            divider = v.findViewById(R.id.ITEM_DIVIDER);

            title = v.findViewById(R.id.ITEM_TITLE);
            title.setTypeface(typeface);
        }
    }
}
