/*
 * Shows a swipeable pager of nine tips whose images are drawables and whose texts are FirebaseCfg
 * strings. The page listener keeps currentPage up to date, switches the Skip and Next buttons on
 * the last page and logs one analytics event for each page shown. Next moves one page right, or
 * ends the tips on the last page; Skip logs either completion or quitting and then finishes. Back
 * steps to the previous page until the first page is reached. The current page is saved across
 * recreation and restored, with an adjustment for some landscape rotations.
 */
package com.quanovia.quanovia.tips;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.databinding.ActivityTutorialBinding;
import com.quanovia.quanovia.scaffold.BaseFragmentActivity;
import com.quanovia.quanovia.tutorial.TutorialItem;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.util.ArrayList;
import java.util.List;

public class TipsActivity extends BaseFragmentActivity
{
    /**
     * Bundle key for the page index written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    public static final String CURRENT_PAGE = "CurrentPage";

    /**
     * Updated only by onPageSelected, so it stays 0 until a page is selected.
     */
    private int currentPage;
    /**
     * Index of the final page, items.size() - 1, which is 8 for the nine tips; Next, Skip and the
     * page listener all compare against it.
     */
    private int lastPosition;

    private TipsAdapter adapter;
    private PageChangeListener pageChangeListener;

    private ActivityTutorialBinding binding;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = ActivityTutorialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        List<TutorialItem> items = getItems();
        adapter = new TipsAdapter(getSupportFragmentManager(), items);
        pageChangeListener = new PageChangeListener();

        // Set before the pager is wired up, so the listener and button handlers compare against
        // the right index from the start.
        lastPosition = items.size() - 1;
        binding.pager.setAdapter(adapter);
        binding.pager.addOnPageChangeListener(pageChangeListener);
        binding.tabs.setupWithViewPager(binding.pager, true);
        
        binding.quit.setText(FirebaseCfg.getString("asset_tips_skip_text"));
        binding.next.setText(FirebaseCfg.getString("asset_tips_next_text"));

        // The first page's numbered event is logged here; later pages log theirs from
        // onPageSelected.
        EventUtils.logEvent("tips_begin");
        EventUtils.logEvent("tips_screen_1");
        EventUtils.logEvent("tips_screen");

        binding.next.setOnClickListener(this::onNextClick);
        binding.quit.setOnClickListener(this::onSkipClicked);
    }

    /**
     * Page N (1 to 9) uses drawable img_tips_N and the title and subtitle keys ending in N.
     */
    private List<TutorialItem> getItems()
    {
        List<TutorialItem> items = new ArrayList<>();

        items.add(new TutorialItem(R.drawable.img_tips_1, FirebaseCfg.getString("asset_tips_title_1_text"), FirebaseCfg.getString("asset_tips_sub_title_1_text")));
        items.add(new TutorialItem(R.drawable.img_tips_2, FirebaseCfg.getString("asset_tips_title_2_text"), FirebaseCfg.getString("asset_tips_sub_title_2_text")));
        items.add(new TutorialItem(R.drawable.img_tips_3, FirebaseCfg.getString("asset_tips_title_3_text"), FirebaseCfg.getString("asset_tips_sub_title_3_text")));
        items.add(new TutorialItem(R.drawable.img_tips_4, FirebaseCfg.getString("asset_tips_title_4_text"), FirebaseCfg.getString("asset_tips_sub_title_4_text")));
        items.add(new TutorialItem(R.drawable.img_tips_5, FirebaseCfg.getString("asset_tips_title_5_text"), FirebaseCfg.getString("asset_tips_sub_title_5_text")));
        items.add(new TutorialItem(R.drawable.img_tips_6, FirebaseCfg.getString("asset_tips_title_6_text"), FirebaseCfg.getString("asset_tips_sub_title_6_text")));
        items.add(new TutorialItem(R.drawable.img_tips_7, FirebaseCfg.getString("asset_tips_title_7_text"), FirebaseCfg.getString("asset_tips_sub_title_7_text")));
        items.add(new TutorialItem(R.drawable.img_tips_8, FirebaseCfg.getString("asset_tips_title_8_text"), FirebaseCfg.getString("asset_tips_sub_title_8_text")));
        items.add(new TutorialItem(R.drawable.img_tips_9, FirebaseCfg.getString("asset_tips_title_9_text"), FirebaseCfg.getString("asset_tips_sub_title_9_text")));

        return items;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        //In landscape with no or 90 degree rotation, a saved first page restores to the second page.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenOrientation = display.getRotation();
        Configuration config = getResources().getConfiguration();
        boolean orientationFix = false;
        // For example, landscape at Surface.ROTATION_90 with saved page 0 opens page 1, while
        // ROTATION_270 with saved page 0 stays on page 0.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE && savedInstanceState.getInt(CURRENT_PAGE) == 0)
        {
            if(screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_90)  // Surface.ROTATION_0 - no rotation, Surface.ROTATION_90 - rotated 90 degrees from its nature orientation
            {
                orientationFix = true;
            }
        }
        // Changing the current item fires onPageSelected, which updates currentPage, the buttons
        // and the page event.
        if(orientationFix)
            binding.pager.setCurrentItem(1);
        else
            binding.pager.setCurrentItem(savedInstanceState.getInt(CURRENT_PAGE));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the page last reported by onPageSelected, not the pager's current item.
        outState.putInt(CURRENT_PAGE, currentPage);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removes the listener and drops the references to the adapter and listener when the
        // activity is destroyed.
        binding.pager.clearOnPageChangeListeners();
        pageChangeListener = null;
        adapter = null;
    }

    @Override
    public void onBackPressed()
    {
        // On the first page the activity finishes and the super call below also runs; on any other
        // page Back only moves one page left and returns.
        if (binding.pager.getCurrentItem() == 0)
            finish();
        else
        {
            binding.pager.setCurrentItem(binding.pager.getCurrentItem() - 1);
            return;
        }

        super.onBackPressed();
    }

    private void onNextClick(View view)
    {
        // On the last page this logs tips_complete and finishes; the scroll below still runs, but
        // the activity is already finishing.
        if (binding.pager.getCurrentItem() == lastPosition)
            this.onSkipClicked(view);

        binding.pager.arrowScroll(View.FOCUS_RIGHT);
    }

    /**
     * The last page counts as completing the tips, and any earlier page counts as quitting.
     */
    private void onSkipClicked(View view)
    {
        if (binding.pager.getCurrentItem() == lastPosition)
            EventUtils.logEvent("tips_complete");
        else
            EventUtils.logEvent("tips_quit");

        finish();
    }

    @Override
    public String getScreenName()
    {
        // Analytics screen name; it is the same text as the general page event logged in onCreate.
        return "tips_screen";
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {}

        @SuppressLint("SetTextI18n")
        @Override
        public void onPageSelected(int position)
        {
            // On the last page Skip is hidden and Next becomes the done button; other pages
            // restore both labels and show Skip again.
            if (position == lastPosition)
            {
                binding.quit.setVisibility(View.GONE);
                binding.next.setText(FirebaseCfg.getString("asset_tips_done_text"));
            }
            else
            {
                binding.next.setText(FirebaseCfg.getString("asset_tips_next_text"));
                binding.quit.setText(FirebaseCfg.getString("asset_tips_skip_text"));
                binding.quit.setVisibility(View.VISIBLE);
            }

            currentPage = position;
            // Event numbers are 1-based: position 3 logs "tips_screen_4".
            String eventLabel = "tips_screen_" + (currentPage + 1);
            EventUtils.logEvent(eventLabel);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {}
    }
}
