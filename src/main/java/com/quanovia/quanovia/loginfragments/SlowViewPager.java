/*
 * Pages through its adapter on a timer, advancing every seven seconds with a slow 1500 ms scroll
 * and jumping instantly from the last page back to the first. It swaps ViewPager's private
 * mScroller by reflection. The default scroller is saved in the constructor, a CustomScroller with
 * a fixed duration is installed for automatic moves, and the saved one is put back once the user
 * touches the pager. That first touch also stops the loop for good, since onAttachedToWindow only
 * resumes it while isTouchedByUser is false.
 */
package com.quanovia.quanovia.loginfragments;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SlowViewPager extends ViewPager {
    /**
     * ViewPager's own scroller, kept so restoreDefaultScroller can reinstate it after a touch.
     */
    private Scroller scroller;
    private boolean isTouchedByUser = false;
    /**
     * Created on the constructing thread, so the loop's runnables run on that thread's looper.
     */
    private Handler handler;
    private Runnable animateViewPager;

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();

        this.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setPageTransformer(true, new DepthPageTransformer());

        // Must run before setViewPagerScroll replaces the field, or the saved scroller would be
        // the custom one.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = (Scroller) scrollerField.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        setViewPagerScroll(false);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the initial down event counts: the loop stops, and manual swipes get the default
        // scroll timing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(animateViewPager);
            restoreDefaultScroller();
            isTouchedByUser = true;
        }
        return super.onTouchEvent(ev);
    }


    public void moveToItem(int posIndex, boolean wrap) {
        setViewPagerScroll(wrap);
        setCurrentItem(posIndex);
    }

    /**
     * The flag picks the duration: false installs the 1500 ms scroller for an animated step, and
     * true installs a 0 ms one so the wrap to page 0 is immediate.
     */
    private void setViewPagerScroll(boolean wrap) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            CustomScroller slowScroller = new CustomScroller(getContext(), 1500);
            CustomScroller wrapScroller = new CustomScroller(getContext(), 0);
            scrollerField.set(this, wrap? wrapScroller : slowScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void restoreDefaultScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the duration ViewPager requests and always uses the one given at construction.
     */
    public class CustomScroller extends Scroller {

        int mDuration;

        public CustomScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * The adapter must be set before this call, since its count fixes the loop length.
     */
    public void startLoop() {
        slidingAnimation(this.getAdapter().getCount());
    }

    /**
     * Each run reschedules itself seven seconds later; with size 3, pages go 0, 1, 2 with slow
     * scrolls, then 2 jumps straight to 0.
     */
    protected void slidingAnimation(final int size) {
        handler.removeCallbacks(animateViewPager);
        animateViewPager = new Runnable() {
            @Override
            public void run() {
                if (getCurrentItem() == size - 1) {
                    moveToItem(0, true);
                    handler.postDelayed(animateViewPager, 7 * 1000);
                } else {
                    moveToItem(getCurrentItem()+1, false);
                    handler.postDelayed(animateViewPager, 7 * 1000);
                }
            }
        };
        // Any earlier runnable is removed before it is replaced, so repeated startLoop calls keep a
        // single loop.
        handler.postDelayed(animateViewPager, 7 * 1000);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animateViewPager != null && !isTouchedByUser) {
            handler.removeCallbacks(animateViewPager);
            handler.postDelayed(animateViewPager, 7 * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animateViewPager);
        super.onDetachedFromWindow();
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages one full width or more away are made fully transparent.
            if (position <= -1 || position >= 1){
//              This page is way off-screen to the left or right.
                page.setTranslationX(page.getWidth() * position);
                page.setAlpha(0);
            } else if (position == 0) {
//              This page is centered
                page.setTranslationX(page.getWidth() * position);
                page.setAlpha(1);
            } else {
//              This page is still on-screen. Keep it in place and fade it out
                page.setTranslationX(page.getWidth() * -position);
                // Counter-translating by the offset cancels the pager's scroll; at position 0.25
                // the page is shifted left by a quarter of its width and drawn at alpha 0.75.
                page.setAlpha(1 - Math.abs(position));
            }
        }
    }
}
