/*
 * Runs a four-page swipeable tutorial whose image captions and button labels come from FirebaseCfg
 * strings. onCreate builds the TutorialItems, hands them to a TutorialAdapter on the pager, and
 * wires the tabs, next and skip buttons. The inner PageChangeListener records currentPage,
 * relabels the buttons on the last page and logs a per-page event, and currentPage is saved and
 * restored across recreation. Finishing or skipping marks the tutorial as shown in Prefs and
 * returns RESULT_OK, while onResume sends the user to AuthenticationActivity when no auth token
 * exists.
 */
package com.quanovia.quanovia.tutorial;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.databinding.ActivityTutorialBinding;
import com.quanovia.quanovia.scaffold.BaseFragmentActivity;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends BaseFragmentActivity {
  public static final String CURRENT_PAGE = "CurrentPage";
  private TutorialAdapter adapter;
  private ActivityTutorialBinding binding;
  private PageChangeListener pageChangeListener;
  /**
   * Index last reported by onPageSelected; it stays 0 until a page is selected and is what gets
   * saved under CURRENT_PAGE.
   */
  private int currentPage;
  /**
   * Index of the final page, compared with the pager's current item to choose between advancing
   * and finishing.
   */
  private int lastPosition;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityTutorialBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.quit.setText(FirebaseCfg.getString("asset_tutorial_skip_text"));
    binding.next.setText(FirebaseCfg.getString("asset_tutorial_next_text"));
    List<TutorialItem> tutorialItems = getItems();
    // With the four items from getItems, lastPosition is 3.
    lastPosition = tutorialItems.size() - 1;
    adapter = new TutorialAdapter(getSupportFragmentManager(), tutorialItems);
    pageChangeListener = new PageChangeListener();
    binding.pager.setAdapter(adapter);
    // The listener is attached only after setAdapter, so it is not the source of the first page's
    // event; that one is logged directly below.
    binding.pager.addOnPageChangeListener(pageChangeListener);
    binding.tabs.setupWithViewPager(binding.pager, true);

    EventUtils.logEvent("tutorial_begin");
    EventUtils.logEvent("tutorial_screen_1");
    EventUtils.setCurrentScreen("tutorial_screen");

    binding.next.setOnClickListener(this::onNextClick);
    binding.quit.setOnClickListener(v -> onSkipClicked());
  }

  /**
   * Builds the pages in display order, pairing each image with the title and subtitle keys of the
   * same number. The three-argument constructor leaves the button text empty, so no page shows a
   * button.
   */
  private List<TutorialItem> getItems() {
    List<TutorialItem> tutorialItems = new ArrayList<>();

    tutorialItems.add(
        new TutorialItem(
            R.drawable.img_tutorial_1,
            FirebaseCfg.getString("asset_tutorial_title_1_text"),
            FirebaseCfg.getString("asset_tutorial_sub_title_1_text")
        )
    );

    tutorialItems.add(
        new TutorialItem(
            R.drawable.img_tutorial_2,
            FirebaseCfg.getString("asset_tutorial_title_2_text"),
            FirebaseCfg.getString("asset_tutorial_sub_title_2_text")
        )
    );

    tutorialItems.add(
        new TutorialItem(
            R.drawable.img_tutorial_3,
            FirebaseCfg.getString("asset_tutorial_title_3_text"),
            FirebaseCfg.getString("asset_tutorial_sub_title_3_text")
        )
    );

    tutorialItems.add(
        new TutorialItem(
            R.drawable.img_tutorial_4,
            FirebaseCfg.getString("asset_tutorial_title_4_text"),
            FirebaseCfg.getString("asset_tutorial_sub_title_4_text")
        )
    );

    return tutorialItems;
  }

  /**
   * In landscape with a saved page of 0 and a rotation of ROTATION_0 or ROTATION_90, the pager
   * opens page 1. In every other case it returns to the saved index; for example, a saved 2
   * reopens page 2.
   */
  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    int screenRotation = getWindowManager().getDefaultDisplay().getRotation();
    boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    if (landscape
        && savedInstanceState.getInt(CURRENT_PAGE) == 0
        && (screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_90)) {
      binding.pager.setCurrentItem(1);
    } else {
      binding.pager.setCurrentItem(savedInstanceState.getInt(CURRENT_PAGE));
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(CURRENT_PAGE, currentPage);
  }

  @Override protected void onResume() {
    super.onResume();
    // Checked on every resume; the clear-task flags start authentication as a fresh task, and
    // finish also ends this activity.
    if (!TokenUtils.INSTANCE.hasAuthToken()) {
      Intent intent = new Intent(this, AuthenticationActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
          | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Detaches the listener so it no longer reaches into binding once the activity is gone.
    binding.pager.clearOnPageChangeListeners();
    pageChangeListener = null;
    adapter = null;
  }

  /**
   * Back on the first page returns RESULT_OK without setting the Prefs flag, unlike onSkipClicked;
   * on any other page it steps back one, e.g. from 2 to 1.
   */
  @Override public void onBackPressed() {
    if (binding.pager.getCurrentItem() == 0) {
      setResult(RESULT_OK);
      finish();
    } else {
      binding.pager.setCurrentItem(binding.pager.getCurrentItem() - 1);
    }
  }

  @Override public String getScreenName() {
    return "tutorial_screen";
  }

  /**
   * On the last page this finishes through onSkipClicked; arrowScroll(FOCUS_RIGHT) then moves the
   * pager one page right, e.g. from 0 to 1.
   */
  private void onNextClick(View view) {
    if (binding.pager.getCurrentItem() == lastPosition) {
      onSkipClicked();
    }
    binding.pager.arrowScroll(View.FOCUS_RIGHT);
  }

  private void onSkipClicked() {
    // The skip button is hidden on the last page, so "tips_complete" comes from the done button
    // and "tutorial_quit" from skipping early.
    if (binding.pager.getCurrentItem() == lastPosition) {
      EventUtils.logEvent("tips_complete");
    } else {
      EventUtils.logEvent("tutorial_quit");
    }
    Prefs.setTutorialWasShown(true);
    setResult(RESULT_OK);
    finish();
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reads binding and lastPosition and writes currentPage of the enclosing activity.
     */
    @Override public void onPageSelected(int position) {
      if (position == lastPosition) {
        binding.quit.setVisibility(View.GONE);
        binding.next.setText(FirebaseCfg.getString("asset_tutorial_done_text"));
      } else {
        binding.next.setText(FirebaseCfg.getString("asset_tutorial_next_text"));
        binding.quit.setVisibility(View.VISIBLE);
      }
      currentPage = position;
      // Event names are one-based: position 2 logs "tutorial_screen_3".
      EventUtils.logEvent("tutorial_screen_" + (position + 1));
    }

    @Override public void onPageScrollStateChanged(int state) {
    }
  }
}
