/*
 * Backs a searchable channel list. The constructor sorts the given channels by name, ignoring
 * case, with nameless ones last. It records the lower-cased names in a map and runs the filter
 * with an empty query so that every named channel shows. Each later filter call builds a list that
 * starts with the typed text when it is not empty, followed by every channel name containing it,
 * ignoring case. publishResults stores that list and the query, and getView uses isRequestSupport
 * to mark row 0 as a support request when the query is not itself a known name.
 */
package com.quanovia.quanovia.scaffold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.model.ChannelsResponse;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.StringList;

import java.util.ArrayList;
import java.util.HashMap;

class ChannelAdapter extends BaseAdapter implements Filterable {

    /**
     * Held by reference and sorted in place by the constructor, so the caller's list changes order
     * too.
     */
    private final ArrayList<ChannelsResponse> mArrayList;
    /**
     * Rows actually shown; each entry is a display string, either a channel name or the raw query
     * at index 0.
     */
    private StringList mFilteredArrayList = new StringList();
    /**
     * Maps each lower-cased name to itself; only containsKey is used, so it serves as a set of
     * known names.
     */
    private HashMap<String, String> mFilterHashMap;
    private String strFilter = "";

    public ChannelAdapter(ArrayList<ChannelsResponse> channelsResponses) {
        this.mArrayList = channelsResponses;

        if (channelsResponses == null)
            return;

        buildHashMap(channelsResponses);

        // A nameless first argument returns 1 and a nameless second argument returns -1, pushing
        // nameless channels to the end; e.g. [null, "b", "A"] sorts to ["A", "b", null].
        channelsResponses.sort((first, second) -> {
            if (first.getName() == null) {
                return 1;
            }
            if (second.getName() == null) {
                return -1;
            }
            return first.getName().compareToIgnoreCase(second.getName());
        });

        // An empty query adds no leading entry and matches every named channel, so once the filter
        // publishes, the list holds all named channels in sorted order.
        getFilter().filter("");
    }

    @Override
    public int getCount() {
        return mFilteredArrayList.size();
    }

    @Override
    public String getItem(int position) {
        return mFilteredArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void buildHashMap(ArrayList<ChannelsResponse> channelsResponses) {

        mFilterHashMap = new HashMap<>();

        if (channelsResponses == null || channelsResponses.isEmpty()) {
            return;
        }

        for (ChannelsResponse item : channelsResponses) {
            // Channels without a name are skipped, as the sort above allows them.
            if (item.getName() == null)
                continue;
            mFilterHashMap.put(item.getName().toLowerCase(), item.getName().toLowerCase());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.supported_channel_item, parent, false);
        }

        TextView name = convertView.findViewById(R.id.channel_name);
        TextView supported = convertView.findViewById(R.id.channel_supported);

        name.setText(getItem(position));
        // Only the leading query row gets the red request label; every other row hides the label.
        if (isRequestSupport(position)) {
            supported.setVisibility(View.VISIBLE);
            supported.setText(FirebaseCfg.getString("asset_supported_channels_request_text"));
            supported.setTextColor(parent.getResources().getColor(R.color.welrevik_channels_red));
        } else {
            supported.setVisibility(View.GONE);
            supported.setText(R.string.supported_channels_supported);
            supported.setTextColor(parent.getResources().getColor(R.color.welrevik_channels_green));
        }

        return convertView;
    }

    /**
     * Example: with query "News" and a channel named "news", the lower-cased key is found and the
     * result is false; with an unknown query such as "abc", only position 0 gives true.
     */
    public boolean isRequestSupport(int position) {

        boolean strFilterFound = mFilterHashMap.containsKey(strFilter.toLowerCase());

        return strFilter != null && !strFilter.isEmpty() && position == 0 && !strFilterFound;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                StringList tempList = new StringList();
                // the typed text itself comes first, followed by the matching channel names
                if (constraint.length() > 0) {
                    tempList.add(constraint.toString());
                }
                for (ChannelsResponse object : mArrayList) {
                    if (object.getName() != null && object.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(object.getName());
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values instanceof StringList) {
                    mFilteredArrayList = (StringList) results.values;
                    strFilter = constraint.toString();

                    // When the query equals the only matching name apart from case, e.g. "news"
                    // typed against "News", the list holds the same name twice. The typed copy at
                    // index 0 is dropped so that the real name remains.
                    if (strFilter != null && !strFilter.isEmpty() && mFilteredArrayList.size() == 2 &&
                            mFilteredArrayList.get(0).equalsIgnoreCase(mFilteredArrayList.get(1)))
                        mFilteredArrayList.remove(0);

                    notifyDataSetChanged();
                }
            }
        };
    }
}
