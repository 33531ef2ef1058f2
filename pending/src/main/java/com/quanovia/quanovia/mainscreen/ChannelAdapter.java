/*
 * Adapter for a searchable list of channel names. The constructor sorts the given list in place by
 * name, ignoring case and putting nameless channels last, records a lower-cased set of names, and
 * runs an empty filter to fill the list. Filtering builds a list of strings: the typed text first,
 * then every channel name containing it. publishResults swaps that list in, stores the constraint
 * and refreshes the view. getView labels row 0 as a request entry when the typed text is not
 * exactly a known channel name.
 */
package com.quanovia.quanovia.mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.model.api.responses.ChannelInfo;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.StringList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import timber.log.Timber;

class ChannelAdapter extends BaseAdapter implements Filterable {
    /**
     * This is the caller's own list, reordered by the constructor's sort; performFiltering reads
     * it on the filter's worker thread.
     */
    private final ArrayList<ChannelInfo> mArrayList;
    /**
     * Rows currently shown, as plain names; publishResults replaces the whole list.
     */
    private StringList mFilteredArrayList = new StringList();
    private HashMap<String, String> mFilterHashMap;
    /**
     * Last published constraint; an empty string means no search is active.
     */
    private String strFilter = "";

    public ChannelAdapter(ArrayList<ChannelInfo> permArrayList) {
        mArrayList = permArrayList;

        buildHashMap(permArrayList);
        Collections.sort(permArrayList, new Comparator<ChannelInfo>() {
            @Override
            public int compare(ChannelInfo lhs, ChannelInfo rhs) {

                if (lhs.name == null)
                    return 1;
                if (rhs.name == null)
                    return -1;

                return lhs.name.compareToIgnoreCase(rhs.name);
            }

        });
        // Filtering runs asynchronously, so getCount returns 0 until the first results are
        // published.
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

    private void buildHashMap(ArrayList<ChannelInfo> permArrayList) {
        mFilterHashMap = new HashMap<>();

        if (permArrayList == null || permArrayList.isEmpty())
            return;


        for (ChannelInfo ci : permArrayList) {
            // Keys and values are both the lower-cased name; only containsKey is used, as a
            // case-insensitive set. Channels without a name are skipped, as the sort allows them.
            if (ci.name == null)
                continue;
            mFilterHashMap.put(ci.name.toLowerCase(), ci.name.toLowerCase());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old label state, so each branch below sets the visibility, text
        // and colour again.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)
                    parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = li.inflate(R.layout.supported_channel_item, parent, false);
        }

        TextView channelNameTextView = convertView.findViewById(R.id.channel_name);
        TextView channelSupportedTextView = convertView.findViewById(R.id.channel_supported);
        channelNameTextView.setText(getItem(position));
        // Only the request row shows its label, with red remote-config text; on other rows the
        // label is hidden.
        if (isRequestSupport(position)){
            channelSupportedTextView.setVisibility(View.VISIBLE);
            channelSupportedTextView.setText(FirebaseCfg.getString("asset_supported_channels_request_text"));
            channelSupportedTextView.setTextColor(parent.getResources().getColor(R.color.welrevik_channels_red));
        }
        else{
            channelSupportedTextView.setVisibility(View.GONE);
            channelSupportedTextView.setText(R.string.supported_channels_supported);
            channelSupportedTextView.setTextColor(parent.getResources().getColor(R.color.welrevik_channels_green));
        }



       return convertView;
    }
    public boolean isRequestSupport (int position){
        // Checks for an exact match, ignoring case. With channel "BBC", typing "bbc" finds the
        // key, so no request label appears; typing "bb" does not, so row 0, the typed "bb", gets
        // the label.
        boolean instanceInFilterForSwap = mFilterHashMap.containsKey(strFilter.toLowerCase());
        return (strFilter != null && !strFilter.isEmpty() && position  ==  0 && !instanceInFilterForSwap);
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                if (results.values instanceof StringList) {
                    mFilteredArrayList = (StringList) results.values;
                    strFilter = constraint.toString();
                    // Removes the duplicate when the typed text is the only match. Typing "BBC"
                    // with one channel "BBC" gives ["BBC", "BBC"]; the first entry is dropped and
                    // the channel's own spelling remains.
                    if (strFilter != null && !strFilter.isEmpty() && mFilteredArrayList.size() == 2 && mFilteredArrayList.get(0).equalsIgnoreCase(mFilteredArrayList.get(1)))
                        mFilteredArrayList.remove(0);
                    notifyDataSetChanged();
                } else {
                    Timber.e("Results.values isn't string list!");
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                StringList FilteredArrayNames = new StringList();
                // The typed text is put first so it can be offered as a channel to request.
                if (constraint.length() > 0) {
                    FilteredArrayNames.add(constraint.toString());
                }

                for (ChannelInfo ci : mArrayList) {
                    // Case-insensitive substring match; an empty constraint matches every channel.
                    // A channel without a name never matches.
                    if (ci.name != null && ci.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        FilteredArrayNames.add(ci.name);
                    }
                }

                results.count = FilteredArrayNames.size();
                results.values = FilteredArrayNames;

                return results;
            }
        };


        return filter;

    }


}
