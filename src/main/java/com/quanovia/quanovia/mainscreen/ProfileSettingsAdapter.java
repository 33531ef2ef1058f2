/*
 * Feeds the profile ListView from settingInfos, which ProfileFragment fills and edits before
 * calling notifyDataSetChanged; each row shows a field's label and value, with an edit icon only
 * on editable rows.
 */
package com.quanovia.quanovia.mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanovia.quanovia.R;

import java.util.ArrayList;

public class ProfileSettingsAdapter extends BaseAdapter {
    static public class SettingInfo {
        final String key;
        final String name;
        /**
         * The only mutable field: ProfileFragment replaces it after the server accepts an edit.
         */
        String value;
        final String analyticsName;
        final boolean isEmail;
        final boolean editable;
        final boolean isDate;

        SettingInfo(String key, String name, String analyticsName, String value, boolean canEdit, boolean isDate) {
            this.key = key;
            this.name = name;
            this.value = value;
            this.editable = canEdit;
            this.isDate = isDate;
            this.analyticsName = analyticsName;
            // Derived from the key: email gives true, first_name gives false.
            this.isEmail = key.contains("email");
        }
    }

    final ArrayList<SettingInfo> settingInfos = new ArrayList<>();

    @Override
    public int getCount() {
        return settingInfos.size();
    }

    @Override
    public SettingInfo getItem(int i) {
        return settingInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; clicks are handled by position.
        return 0;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup container) {
        // Inflates a row only when no recycled view is offered; otherwise the old row's views are
        // refilled.
        if (recycledView == null) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            recycledView = inflater.inflate(R.layout.profile_editable, container, false);
        }
        TextView key = (TextView) recycledView.findViewById(R.id.field_name);
        TextView value = (TextView) recycledView.findViewById(R.id.field_value);
        ImageView image = (ImageView) recycledView.findViewById(R.id.edit_icon);
        SettingInfo si = getItem(position);
        // INVISIBLE rather than GONE keeps the icon's space, so values line up across rows.
        image.setVisibility(si.editable ? View.VISIBLE : View.INVISIBLE);
        key.setText(si.name);
        value.setText(si.value);
        // A focusable child would take clicks away from the ListView row, so the icon is kept
        // unfocusable.
        image.setFocusable(false);

        return recycledView;
    }
}
