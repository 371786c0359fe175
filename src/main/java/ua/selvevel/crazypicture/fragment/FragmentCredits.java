/*
 * Shows the acknowledgements screen: the inflated layout is itself the RecyclerView, filled by
 * AdapterAcknowledgement. A tap reaches the anonymous adapter's onOpen, which hands the item's
 * link to any app that views URLs.
 */
package ua.selvevel.crazypicture.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.adapter.AdapterAcknowledgement;
import ua.selvevel.crazypicture.struct.str_acknowledgement;

/**
 * The libraries the app is built on; tapping one opens its link.
 */
public class FragmentCredits extends Fragment {

    /**
     * The bundle is empty; the fragment needs no arguments.
     */
    public static FragmentCredits newInstance() {
        Bundle args = new Bundle();
        FragmentCredits fragment = new FragmentCredits();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast holds only while fragment_credits has a RecyclerView as its root.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_credits, container, false);
        // Sets the activity title; in ActivityMain the feed's title comes back once the back stack
        // empties.
        getActivity().setTitle(R.string.settings_acknowledgement);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setAdapter(new AdapterAcknowledgement(getActivity()) {
            @Override
            public void onOpen(str_acknowledgement item) {
                // ACTION_VIEW with the parsed link lets the system pick the app that opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            }
        });
        return view;
    }
}
