package com.quanovia.quanovia.tvguide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The guide's live programme as the player's 30 s refresh moves it on (A11). */
@RunWith(RobolectricTestRunner.class)
public class ChannelGuideAdapterTest {

    private static ChannelGuideAdapterData.ProgramData program(String name, long start, long end) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new ChannelGuideAdapterData.ProgramData(new Program(name, null, null, null, "",
                utc.format(new Date(start)), utc.format(new Date(end)), null, null), "", false);
    }

    /** When the live show has ended, the next one becomes live. */
    @Test
    public void endedShowHandsOnToTheNext() {
        long now = System.currentTimeMillis();
        ChannelGuideAdapterData.ProgramData ended = program("Ended", now - 3_600_000, now - 60_000);
        ChannelGuideAdapterData.ProgramData current = program("Current", now - 60_000, now + 3_600_000);
        ChannelGuideAdapterData.ProgramData next = program("Next", now + 3_600_000, now + 7_200_000);
        ended.setLive(true);
        List<ChannelGuideAdapterData> rows = new ArrayList<>(List.of(ChannelGuideAdapterData.BannerData.INSTANCE, ended, current, next));
        ChannelGuideAdapter adapter = new ChannelGuideAdapter();
        adapter.setDataList(rows);

        adapter.refreshLiveProgram();
        assertEquals(List.of(ChannelGuideAdapterData.BannerData.INSTANCE, current, next), rows);
        assertTrue(current.isLive());
        assertFalse(next.isLive());
    }

    /** A banner after the ended show is passed over; a last show that ends leaves none live. */
    @Test
    public void endedShowBeforeABannerOrLast() {
        long now = System.currentTimeMillis();
        ChannelGuideAdapterData.ProgramData ended = program("Ended", now - 3_600_000, now - 60_000);
        ChannelGuideAdapterData.ProgramData current = program("Current", now - 60_000, now + 3_600_000);
        ended.setLive(true);
        List<ChannelGuideAdapterData> rows = new ArrayList<>(List.of(ended, ChannelGuideAdapterData.BannerData.INSTANCE, current));
        ChannelGuideAdapter adapter = new ChannelGuideAdapter();
        adapter.setDataList(rows);
        adapter.refreshLiveProgram();
        assertEquals(List.of(ChannelGuideAdapterData.BannerData.INSTANCE, current), rows);
        assertTrue(current.isLive());

        ChannelGuideAdapterData.ProgramData last = program("Last", now - 3_600_000, now - 60_000);
        last.setLive(true);
        List<ChannelGuideAdapterData> lastRows = new ArrayList<>(List.of(last));
        adapter.setDataList(lastRows);
        adapter.refreshLiveProgram();
        assertTrue(lastRows.isEmpty());
    }
}
