/*
 * Feeds the tutorial pager: each position gets a new TutorialFragment built from the TutorialItem
 * at that index, and the page count is the list's size.
 */
package com.quanovia.quanovia.tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TutorialAdapter extends FragmentStatePagerAdapter {

  private final List<TutorialItem> items;

  public TutorialAdapter(FragmentManager fm, List<TutorialItem> items) {
    super(fm);
    this.items = items;
  }

  @Override public Fragment getItem(int position) {
    return TutorialFragment.newInstance(items.get(position));
  }

  @Override public int getCount() {
    return items.size();
  }
}
