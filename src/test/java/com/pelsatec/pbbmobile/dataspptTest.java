/*
 * Starts datasppt from an intent that carries a JSON array of yearly rows plus name and nop
 * extras. It then checks the two header texts, that the list keeps only rows holding every field
 * in their given order, the text of each field, and that button2 closes the screen.
 */
package com.pelsatec.pbbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dataspptTest {
    /**
     * Casts the found view to TextView, so an id that is absent under parent throws
     * NullPointerException. utamaTest reuses it.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameNopAndEachCompleteYearThenCloses() {
        // The 2022 row has only tahun and pbbpokok, so it is the one expected to be dropped,
        // leaving 2023 then 2024.
        String rows = "[{\"tahun\":\"2023\",\"pbbpokok\":\"100\",\"denda\":\"0\",\"jumlah\":\"100\",\"kuranglebih\":\"0\",\"jatuhtempo\":\"2023-08-31\",\"status\":\"LUNAS\"},"
                + "{\"tahun\":\"2022\",\"pbbpokok\":\"90\"},"
                + "{\"tahun\":\"2024\",\"pbbpokok\":\"120\",\"denda\":\"12\",\"jumlah\":\"132\",\"kuranglebih\":\"32\",\"jatuhtempo\":\"2024-08-31\",\"status\":\"BELUM LUNAS\"}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), datasppt.class)
                .putExtra("data", rows).putExtra("nama", "SITI AMINAH").putExtra("nop", "327301000100100010");
        datasppt screen = Robolectric.buildActivity(datasppt.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("SITI AMINAH", text(root, R.id.textView36));
        assertEquals("327301000100100010", text(root, R.id.textView35));

        ListView list = screen.findViewById(R.id.listView);
        // Robolectric lays out no list rows itself, and populateItems turns the adapter's views
        // into children so getChildAt works.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("2023", text(list.getChildAt(0), R.id.textView11));
        // ids and year are read in step, so ids[4], textView21, must show kuranglebih 32 from the
        // 2024 row.
        int[] ids = {R.id.textView11, R.id.textView12, R.id.textView15, R.id.textView18, R.id.textView21, R.id.textView22, R.id.textView23};
        String[] year = {"2024", "120", "12", "132", "32", "2024-08-31", "BELUM LUNAS"};
        for (int k = 0; k < ids.length; k++) {
            assertEquals(year[k], text(list.getChildAt(1), ids[k]));
        }

        screen.findViewById(R.id.button2).performClick();
        assertTrue(screen.isFinishing());
    }
}
