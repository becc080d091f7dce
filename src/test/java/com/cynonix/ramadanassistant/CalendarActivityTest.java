/*
 * Checks the calendar screen against rows stored in Room. Three Hanfia days around today plus one
 * Jafria day must give the Hanfia fasts between a header and a footer, with today's row marked and
 * times shown in 12-hour form. With nothing stored, only the two extra rows remain.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class CalendarActivityTest extends AppTestCase {

    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void calendarListsTheStoredFastsWithTodayHighlighted() throws Exception {
        onboard("pakistan", "karachi", false);
        List<RamadanTimeEntity> rows = new ArrayList<>();
        // Day 0 to 2 gives yesterday, today and tomorrow as fasts 1 to 3, so today is fast 2.
        for (int day = 0; day < 3; day++) {
            rows.add(fast("hanfia", TODAY.plusDays(day - 1), "04:30", "18:45", day + 1));
        }
        // A Jafria row on today's date must not appear, because onboarding picked the Hanfia fiqh.
        rows.add(fast("jafria", TODAY, "04:30", "18:45", 2));
        store(rows);

        RecyclerView list = openCalendar();

        // 3 Hanfia fasts plus the header and the footer make 5; the Jafria row is not counted.
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 0 is the header, so fast 2 (today) sits at position 2.
        View today = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("2", text(today, R.id.lbl_fast_number));
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("EEE, MMMM dd, yyyy")), text(today, R.id.lbl_date));
        assertEquals("04:30 AM", text(today, R.id.lbl_sehr_time));
        // The stored "18:45" is shown as "06:45 PM".
        assertEquals("06:45 PM", text(today, R.id.lbl_iftar_time));
        assertEquals(R.drawable.circular_bg, shadowOf(today.findViewById(R.id.lbl_fast_panel).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((CardView) today).getCardBackgroundColor().getDefaultColor());
        View yesterday = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(R.drawable.circular_bg_gray, shadowOf(yesterday.findViewById(R.id.lbl_fast_panel).getBackground()).getCreatedFromResId());
        assertEquals(app.getColor(R.color.listAlternaleColor), ((CardView) yesterday).getCardBackgroundColor().getDefaultColor());
        // Position 4 is the footer: city and country title-cased, with the fiqh in brackets.
        assertEquals("Karachi, Pakistan ( Hanfia )", text(list.findViewHolderForAdapterPosition(4).itemView, R.id.lbl_footer));
    }

    @Test
    public void withoutStoredFastsOnlyHeaderAndFooterShow() {
        onboard("pakistan", "karachi", false);
        assertEquals(2, openCalendar().getAdapter().getItemCount());
    }

    private RecyclerView openCalendar() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter is set only when the GetFastList result arrives on the main looper.
        waitUntil(() -> list.getAdapter() != null);
        // A fixed measure and layout make the RecyclerView create its view holders; without them,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
