/*
 * Supplies the tips pager with one TipsFragment per TutorialItem, with the page count equal to the
 * list size. Because it is a FragmentStatePagerAdapter, pages that are off screen can be destroyed
 * and rebuilt through getItem.
 */
package com.quanovia.quanovia.tips;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quanovia.quanovia.tutorial.TutorialItem;

import java.util.List;

public class TipsAdapter extends FragmentStatePagerAdapter
{
    private final List<TutorialItem> items;

    public TipsAdapter(FragmentManager fragmentManager, List<TutorialItem> items)
    {
        super(fragmentManager);

        this.items = items;
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        // A new fragment is made on every call, and the item travels in the fragment's arguments.
        return TipsFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }
}
