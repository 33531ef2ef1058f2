package com.quanovia.quanovia.tips;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tips walkthrough, as the drawer and the unsuccessful-scan dialog open it. */
public class TipsJobsTest extends AppTest {

    /** The title on the page the pager shows. */
    private static String shownTitle(TipsActivity tips) {
        ViewPager pager = tips.findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((TextView) page.requireView().findViewById(R.id.title)).getText().toString();
    }

    /** A23: nine pages of tips; Next walks them, the last one offers Done without Skip, and Done closes. */
    @Test
    public void walkThroughTheTips() throws Exception {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class)).setup().get();
        settle(500);
        TextView next = tips.findViewById(R.id.next);
        assertEquals("Tips title 1", shownTitle(tips));
        assertEquals("Tips next", next.getText().toString());
        assertTrue(tips.findViewById(R.id.quit).isShown());
        for (int page = 2; page <= 9; page++) {
            next.performClick();
            settle(1000);
            assertEquals("Tips title " + page, shownTitle(tips));
        }
        assertEquals("Tips done", next.getText().toString());
        assertFalse(tips.findViewById(R.id.quit).isShown());
        next.performClick();
        assertTrue(tips.isFinishing());
    }

    /** A23: Skip on an early page closes the walkthrough. */
    @Test
    public void skipTheTips() throws Exception {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class)).setup().get();
        settle(500);
        tips.findViewById(R.id.quit).performClick();
        assertTrue(tips.isFinishing());
    }
}
