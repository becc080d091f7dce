/*
 * Checks that the dua screen lists three rows whose Arabic, Urdu and English texts match the
 * string resources, row by row.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DuaActivityTest extends AppTestCase {

    @Test
    public void duaScreenShowsTheThreeAshraDuas() {
        DuaActivity activity = Robolectric.buildActivity(DuaActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // A tall fixed layout lets all three rows be laid out and get holders. No wait is needed,
        // because the adapter is set in onCreate.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        assertEquals(3, list.getAdapter().getItemCount());
        // duas[row][i] pairs with views[i], so each row's columns follow the order Arabic, Urdu,
        // English.
        int[][] duas = {
                {R.string.dua_first_ashra_arabic, R.string.dua_first_ashra_urdu, R.string.dua_first_ashra_english},
                {R.string.dua_second_ashra_arabic, R.string.dua_second_ashra_urdu, R.string.dua_second_ashra_english},
                {R.string.dua_third_ashra_arabic, R.string.dua_third_ashra_urdu, R.string.dua_third_ashra_english}};
        int[] views = {R.id.lbl_arabic_dua, R.id.lbl_urdu_dua, R.id.lbl_english_dua};
        for (int row = 0; row < 3; row++) {
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            for (int i = 0; i < 3; i++) {
                assertEquals(activity.getString(duas[row][i]), ((TextView) item.findViewById(views[i])).getText().toString());
            }
        }
    }
}
