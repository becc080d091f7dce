/*
 * Tests the rule that picks the next sehr or iftar from stored fast rows for one day. Each test
 * goes through nextTime. It stores the given rows plus one row of another fiqh, runs
 * GetFastDayAsyncTask2 for today and blocks until its listener has delivered a FastDayResult. The
 * results show the same-day sehr, the same-day iftar, tomorrow's sehr, and the end of Ramzan with
 * or without a first fast. One test queries the DAO directly across a month boundary.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonix.ramadanassistant.asyncTask.FastDayResult;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTask2;
import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.helper.DateTimeHelper;

import org.junit.Before;
import org.junit.Test;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.List;

/** The rule behind Home, the alarm service and boot: which sehr or iftar comes next. */
public class GetFastDayAsyncTask2Test extends AppTestCase {

    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void location() {
        // Sets the location the task reads; the DAO query further down names the same country and
        // city.
        onboard("pakistan", "karachi", true);
    }

    @Test
    public void beforeSehrTheSehrIsNext() throws Exception {
        // Sehr and iftar are both at 23:59, so unless the test runs in the last minute of the day,
        // now is before sehr and today's sehr comes next.
        FastDayResult result = nextTime(fast("hanfia", TODAY, "23:59", "23:59", 1));
        assertTrue(result.isSeharTime());
        assertEquals(TODAY.atTime(23, 59), result.getTime());
        assertFalse(result.isNextDay() || result.isRamzanEnd());
    }

    @Test
    public void betweenSehrAndIftarTheIftarIsNext() throws Exception {
        // Sehr at 00:00 has already passed and iftar at 23:59 has not, so the iftar of the same
        // fast is next.
        FastDayResult result = nextTime(fast("hanfia", TODAY, "00:00", "23:59", 1));
        assertFalse(result.isSeharTime());
        assertEquals(TODAY.atTime(23, 59), result.getTime());
    }

    @Test
    public void afterIftarTomorrowsSehrIsNext() throws Exception {
        // Both of today's times are 00:00 and have passed, so the result moves to tomorrow's row.
        // It reports fast 2, its 04:30 sehr and the next-day flag.
        FastDayResult result = nextTime(fast("hanfia", TODAY, "00:00", "00:00", 1), fast("hanfia", TODAY.plusDays(1), "04:30", "18:45", 2));
        assertTrue(result.isSeharTime() && result.isNextDay());
        assertEquals(2, result.getFastNumber());
        assertEquals(TODAY.plusDays(1).atTime(4, 30), result.getTime());
    }

    @Test
    public void withoutTodaysFastRamzanHasEndedAndTheFirstFastIsShown() throws Exception {
        // No row is dated today, only rows from two and three days ago, stored in reverse order.
        // The result reports the end and carries fast 1 with its sehr. The ashra ends follow from
        // fast 1's date: midnight of that day plus 10 days, then plus 20 days.
        FastDayResult result = nextTime(fast("hanfia", TODAY.minusDays(2), "04:30", "18:45", 2), fast("hanfia", TODAY.minusDays(3), "04:31", "18:44", 1));
        assertTrue(result.isRamzanEnd());
        assertEquals(1, result.getSingleFast().getFastNumber());
        assertEquals(TODAY.minusDays(3).atTime(4, 31), result.getTime());
        assertEquals(TODAY.minusDays(3).atTime(LocalTime.MIDNIGHT).plusDays(10), DateTimeHelper.getFirstAshraEndDate());
        assertEquals(TODAY.minusDays(3).atTime(LocalTime.MIDNIGHT).plusDays(20), DateTimeHelper.getSecondAshraEndDate());
    }

    @Test
    public void withoutAnyFastOnlyTheEndIsReported() throws Exception {
        // Only the other-fiqh row that nextTime adds is stored, so the end is reported without a
        // fast.
        FastDayResult result = nextTime();
        assertTrue(result.isRamzanEnd());
        assertEquals(null, result.getSingleFast());
    }

    @Test
    public void aDateRangeAcrossTwoMonthsFollowsTheCalendar() throws Exception {
        // January 31, so the next day falls in February.
        LocalDate lastOfMonth = LocalDate.of(2027, 1, 31);
        store(List.of(fast("hanfia", lastOfMonth, "05:00", "18:00", 1), fast("hanfia", lastOfMonth.plusDays(1), "05:00", "18:00", 2),
                fast("hanfia", LocalDate.of(2027, 2, 15), "05:00", "18:00", 3)));
        // The window runs from Jan 31 00:00 to Feb 1 00:00. It yields the rows of both days but
        // not the row of Feb 15, and the second row returned is fast 2.
        List<RamadanTimeEntity> rows = offMainThread(() -> AppDatabase.getAppDatabase(app).ramadanTimeDao()
                .getCurrentAndNext("hanfia", "pakistan", "karachi", lastOfMonth.atStartOfDay(), lastOfMonth.plusDays(1).atStartOfDay()));
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(1).getFastNumber());
    }

    private FastDayResult nextTime(RamadanTimeEntity... fasts) throws Exception {
        List<RamadanTimeEntity> rows = new ArrayList<>(List.of(fasts));
        // A row of fiqh "jafria" one minute earlier, numbered 9. A result showing 23:58 or fast 9
        // would mean the task read the wrong fiqh.
        rows.add(fast("jafria", TODAY, "23:58", "23:58", 9));
        store(rows);
        // A one-element array so the listener lambda can hand the result back to this method.
        FastDayResult[] result = new FastDayResult[1];
        GetFastDayAsyncTask2 task = new GetFastDayAsyncTask2(app, TODAY, "test");
        task.addListener((caller, fastDayResult) -> result[0] = fastDayResult);
        task.execute();
        // The task reports through its listener, not a return value, so the test polls until that
        // has happened.
        waitUntil(() -> result[0] != null);
        return result[0];
    }
}
