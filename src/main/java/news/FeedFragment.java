package news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.base.AppViewModel;
import feeds.Feed;
import feeds.FeedItem;
import fragments.TypedFragment;

/**
 * Lists the items of a feed of the config. A link item opens its URL; an item that is itself a
 * feed opens that feed here.
 */
public class FeedFragment extends Fragment implements TypedFragment {

    /**
     * The link type only tells the host whether an item is a feed; a feed is found by its id.
     */
    public static FeedFragment newInstance(String feedId, int linkType) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        // Only the feed id is kept; the feed is looked up in the config again each time the view
        // is made.
        args.putString("feed-id", feedId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentType() {
        // Type 9, the feed screen.
        return 9;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Feed feed = AppViewModel.from(requireContext()).getConfig().getFeeds().findFeed(requireArguments().getString("feed-id"));
        // An id the config does not know shows an empty list.
        List<FeedItem> items = feed != null ? feed.getItems() : new ArrayList<>();
        // Titles and items share positions, so the clicked position indexes items directly.
        List<String> titles = new ArrayList<>();
        for (FeedItem item : items) {
            titles.add(item.getTitle());
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            FeedItem item = items.get(position);
            if (item.isFeed()) {
                // The sub-feed replaces this fragment in the same container and goes on the back
                // stack, so Back returns to this feed.
                getParentFragmentManager().beginTransaction()
                        .replace(getId(), newInstance(item.getId(), item.getLinkType()))
                        .addToBackStack(null).commit();
            } else {
                // A URL that no app can open makes startActivity throw ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        });
        return list;
    }
}
