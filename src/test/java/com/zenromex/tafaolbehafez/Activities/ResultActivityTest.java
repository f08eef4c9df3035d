/*
 * Drives ResultActivity under Robolectric and checks what it shows against rows read straight from
 * the bundled hafezfaal.db. Each test opens the activity through open, which stores the language
 * and puts AdMob in the state the splash leaves. poemId then reads the drawn poem's number from
 * the title, and row fetches that same database row, so the expected values hold whichever poem
 * was drawn. rows reads the list's contents by binding each position in turn into a single holder.
 */
package com.zenromex.tafaolbehafez.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenromex.tafaolbehafez.Adapters.PoemAdapterTabir;
import com.zenromex.tafaolbehafez.AppTest;
import com.zenromex.tafaolbehafez.Cache.DBAdapter;
import com.zenromex.tafaolbehafez.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResultActivityTest extends AppTest {

    /**
     * A throwaway plain Activity serves as the splash for admobFromSplash, so ResultActivity is
     * built only after both the language and the AdMob state are in place.
     */
    private ResultActivity open(String language) {
        shared().setCurrentLanguage(language);
        admobFromSplash(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(ResultActivity.class).setup().get();
    }

    private static List<String> rows(ResultActivity result) {
        RecyclerView recycler = result.findViewById(R.id.mRecycler_poet);
        RecyclerView.Adapter<PoemAdapterTabir.ViewHolder> adapter = (PoemAdapterTabir) recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        // One holder for every row, as the recycler hands a scrolled-off row's holder on.
        PoemAdapterTabir.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        // Each bind overwrites the same label, so its text is copied out before the next position
        // is bound.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            rows.add(holder.label.getText().toString());
        }
        return rows;
    }

    /**
     * The title must be the prefix, one space, then the number: "Poem No. 17" gives 17. The
     * assertion message is the title itself, so a failure shows what was displayed, and parseInt
     * throws if anything follows the number.
     */
    private int poemId(ResultActivity result, String prefix) {
        String title = ((TextView) result.findViewById(R.id.title)).getText().toString();
        assertTrue(title, title.startsWith(prefix + " "));
        return Integer.parseInt(title.substring(prefix.length() + 1));
    }

    /**
     * Opens the app's copy of the database read-only on a separate handle, which is closed in
     * finally. If no row has the id, moveToFirst returns false and getString then throws.
     */
    private String[] row(String table, int id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("hafezfaal.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            cursor.moveToFirst();
            String[] row = new String[cursor.getColumnCount()];
            // Starting at 1 leaves column 0 null; the tests read only columns 1 and 2, which for
            // tbl_Hafez hold the verses and the interpretation.
            for (int i = 1; i < row.length; i++)
                row[i] = cursor.getString(i);
            return row;
        } finally {
            db.close();
        }
    }

    @Test
    public void persianReadingShowsTheVersesThenTheInterpretationOfTheSamePoem() {
        ResultActivity result = open("fa");
        int id = poemId(result, "غزل شماره");
        String[] poem = row("tbl_Hafez", id);

        // Expected order: one row per verse line, then the heading row, then the whole
        // interpretation as a single row.
        List<String> expected = new ArrayList<>(List.of(poem[1].split("\n")));
        expected.add("تعبیر غزل");
        expected.add(poem[2]);
        assertEquals(expected, rows(result));
    }

    @Test
    public void englishReadingComesFromTheEnglishTable() {
        ResultActivity result = open("en");
        int id = poemId(result, "Poem No.");

        List<String> expected = new ArrayList<>(List.of(row("tbl_Hafez_english", id)[1].split("\n")));
        // In English the verse lines are followed by two empty rows where Persian has the heading
        // and the interpretation.
        expected.add("");
        expected.add("");
        assertEquals(expected, rows(result));
    }

    @Test
    public void databaseCopyCutShortIsCopiedAgainOnTheNextStart() throws Exception {
        File db = app.getDatabasePath("hafezfaal.db");
        File inTheWay = new File(db, "in-the-way");
        inTheWay.mkdirs();
        DBAdapter.getInstance(app); // the copy fails: a folder stands where the file goes
        // A directory can be deleted only once it is empty, so the inner folder goes first; the
        // first 1024 bytes of the asset are then written at the database path.
        inTheWay.delete();
        db.delete();
        try (InputStream asset = app.getAssets().open("database/hafezfaal.db");
             OutputStream partial = new FileOutputStream(db)) {
            partial.write(asset.readNBytes(1024)); // what a copy cut short leaves
        }

        // Clearing DBAdapter's static instance makes this start behave like a new process; Tabir
        // matches the database only if the short copy is replaced by a full one.
        newProcess();
        ResultActivity result = open("fa");
        assertEquals(row("tbl_Hafez", poemId(result, "غزل شماره"))[2], ResultActivity.Tabir);
    }

    @Test
    public void shareShowsTheAdThenSendsTheInterpretationsStartAndTheLink() {
        ResultActivity result = open("fa");
        String interpretation = row("tbl_Hafez", poemId(result, "غزل شماره"))[2];
        result.findViewById(R.id.mLayout_share).performClick();
        // The click itself starts nothing; the chooser comes only after the main looper runs,
        // because the AdMob stub posts the interstitial's dismissal there.
        assertEquals(null, nextStarted());
        idle(0);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text keeps the interpretation's first 100 characters, or all of it when
        // shorter, and always adds the ellipsis.
        assertEquals("تعبیر فال من\n" + interpretation.substring(0, Math.min(100, interpretation.length())) + "...\nدریافت رایگان فال حافظ:\n"
                        + "https://play.google.com/store/apps/details?id=com.zenromex.tafaolbehafez",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
