/*
 * Stores three synthetic overnight visits at a fixed coordinate through VisitEventsManager, one
 * per loop pass, with each visit ending on one of the three mornings before today. Each visit's
 * start and end are built from today's date with the current minute and second. They are then
 * shifted back by whole days, formatted with VisitEventItem.VISIT_DATE_FORMAT, and wrapped in a
 * VisitEvent whose id is the loop counter.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.content.Context;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitDetails;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEventsManager;
import com.talvato.android.quinoa.lib.visit.VisitEventItem;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class VisitForPersonalizedPlaceFaker {

    private static final Tracer TRACER = new Tracer(VisitForPersonalizedPlaceFaker.class.getSimpleName());
    private static final double HOME_LATITUDE = 34.071932;
    private static final double HOME_LONGITUDE = -118.381469;

    public static void addVisitsForHome(Context context) {
        TRACER.trace("Adding fake visits for personalized place detector");

        int daysBeforeToday = 3;

        TimeHelper timeHelper = new TimeHelper();
        long gmtOffset = timeHelper.getGMTOffsetInSeconds();

        VisitEventsManager visitEventsManager =
                new VisitEventsManager(context);

        Calendar today = new GregorianCalendar();
        // Counts i down from 3 to 1, so the oldest visit is added first and the event ids run "3",
        // "2", "1".
        for (int i = daysBeforeToday; i > 0; i--) {
            // Each visit runs overnight: 20:00 on one day until 08:00 the next day
            Calendar visitStart = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                    20, today.get(Calendar.MINUTE), today.get(Calendar.SECOND));
            // Start goes back i+1 days and end (below) goes back i days; with today the 10th and i
            // = 3 this gives 20:00 on the 6th to 08:00 on the 7th, and Calendar.add carries across
            // month and year boundaries.
            visitStart.add(Calendar.DAY_OF_MONTH, -i - 1);
            Calendar visitEnd = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                    8, today.get(Calendar.MINUTE), today.get(Calendar.SECOND));
            visitEnd.add(Calendar.DAY_OF_MONTH, -i);
            VisitDetails visitDetails = new VisitDetails(HOME_LATITUDE, HOME_LONGITUDE, "45",
                    "Departure", VisitEventItem.VISIT_DATE_FORMAT.format(visitStart.getTime()),
                    VisitEventItem.VISIT_DATE_FORMAT.format(visitEnd.getTime()));

            // The event timestamp is the time of insertion, not the visit time, and every event
            // shares the same GMT offset read before the loop.
            VisitEvent visitEvent = new VisitEvent(Integer.toString(i), SensorEventType.VISIT.getValue(), System.currentTimeMillis(), gmtOffset,
                    visitDetails);
            visitEventsManager.addVisitEvent(visitEvent);
        }
    }
}
