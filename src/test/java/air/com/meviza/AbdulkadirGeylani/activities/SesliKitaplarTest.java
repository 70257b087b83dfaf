/*
 * Checks the audiobook shelf: rows inserted straight into the kitaplar table appear on it, tapping
 * one starts KitapDetay with that book as bookContent, and the two menu items start the playlist
 * and downloads screens.
 */
package air.com.meviza.AbdulkadirGeylani.activities;

import air.com.meviza.AbdulkadirGeylani.AppTest;
import air.com.meviza.AbdulkadirGeylani.R;
import air.com.meviza.AbdulkadirGeylani.models.Kitaplar;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import static air.com.meviza.AbdulkadirGeylani.activities.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SesliKitaplarTest extends AppTest {

    @Test
    public void theShelfShowsTheStoredBooksAndATapOpensThatBook() {
        book(7, "Fethu'r-Rabbani", "fethurrabbani");
        book(9, "Sırru'l-Esrar", "sirrulesrar");
        SesliKitaplarActivity shelf = open(SesliKitaplarActivity.class, null);
        View shelfView = shelf.findViewById(R.id.shelfView);
        assertNotNull(withText(shelfView, "Fethu'r-Rabbani"));

        tap(shelf, withText(shelfView, "Sırru'l-Esrar"));
        idle(100); // a list clicks after its pressed state (125 ms)
        // nextStarted hands out each started intent once, so the menu checks below each see only
        // their own intent.
        Intent detail = nextStarted();
        assertEquals(KitapDetay.class.getName(), detail.getComponent().getClassName());
        Kitaplar book = (Kitaplar) detail.getSerializableExtra("bookContent");
        assertEquals(9, book.getId());
        assertEquals("sirrulesrar", book.getKitapAdi());

        shadowOf(shelf).clickMenuItem(R.id.menuPlay);
        assertEquals(PlaylistActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(shelf).clickMenuItem(R.id.kitaplar_action_download_list);
        assertEquals(DownloadsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void book(int id, String isim, String kitapAdi) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("isim", isim);
        row.put("kitapAdi", kitapAdi);
        // sortName is the name's first character, "F" for "Fethu'r-Rabbani".
        row.put("sortName", isim.substring(0, 1));
        // The row is written with a plain SQL insert into kitaplar, with only the four columns
        // set.
        db().getWritableDatabase().insert("kitaplar", null, row);
    }
}
