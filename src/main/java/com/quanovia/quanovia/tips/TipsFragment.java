/*
 * Shows one TutorialItem as a pager page: image, title, subtitle and an optional button. The item
 * reaches the fragment only through the arguments bundle set by newInstance, under the key "item".
 * Without arguments, the inflated layout is returned unchanged.
 */
package com.quanovia.quanovia.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.tutorial.TutorialItem;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;

public class TipsFragment extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        AppCompatImageView image = view.findViewById(R.id.image);
        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        Button button = view.findViewById(R.id.button);

        if (getArguments() != null)
        {
            TutorialItem item = getArguments().getParcelable("item");

            image.setImageResource(item.getImage());
            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());

            // The button is shown and wired only when the item has button text; otherwise it keeps
            // the visibility set in the layout.
            if (!item.getButtonText().isEmpty())
            {
                button.setText(item.getButtonText());
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(item.getButtonClickListener());
            }
        }

        return view;
    }

    /**
     * The item goes into the arguments bundle rather than a field, so the fragment gets it back
     * when the system recreates it.
     */
    public static TipsFragment newInstance(TutorialItem item)
    {
        Bundle arguments = new Bundle();

        arguments.putParcelable("item", item);

        TipsFragment fragment = new TipsFragment();

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public String getScreenName()
    {
        // Returns an empty screen name for this page fragment.
        return "";
    }
}
