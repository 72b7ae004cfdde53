/*
 * Fills TMK_Page with small PNG pages, three of type 0 and one of type 1. It then checks that
 * CorpInfo shows only the type 0 pages and Discount only the type 1 page. In the default sliding
 * mode the ViewPager counts and moves through the pages. With the CurlMode preference set, the
 * CurlView turns them and stops at the last page.
 */
package com.pelribex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelribex.AppSettings;
import com.pelribex.CorpInfo;
import com.pelribex.Discount;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.utils.CurlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The picture books: the shop's pages (TMK_Page type 0) and the promotions (type 1), sliding or turned. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {

    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        Driver.freshApp();
        settings = AppSettings.getInstance();
        Driver.copyDatabases();
        SQLiteDatabase db = settings.getDataDb().getWritableDatabase();
        // Uneven counts, 3 against 1, let each assertion tell which book's rows a screen loaded.
        for (int type : new int[] { 0, 0, 0, 1 }) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 4x4 bitmap encoded as PNG; only its bytes matter here, not its look.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            ContentValues page = new ContentValues();
            page.put("iType", type);
            page.put("bgPic", png.toByteArray());
            // Only iType and bgPic are given, so every other column takes its table default.
            db.insert("TMK_Page", null, page);
        }
    }

    @Test
    public void slidingPagesShowEachBooksOwnPictures() {
        CorpInfo corp = Robolectric.buildActivity(CorpInfo.class).setup().get();
        ViewPager pager = (ViewPager) corp.findViewById(R.id.pagerMenu);
        // 3 is the count of iType 0 rows inserted.
        assertEquals(3, pager.getAdapter().getCount());
        corp.findViewById(R.id.btnRight).performClick();
        // One press of btnRight moves from item 0 to item 1.
        assertEquals(1, pager.getCurrentItem());
        corp.findViewById(R.id.btnExit).performClick();
        assertTrue(corp.isFinishing());

        Discount discount = Robolectric.buildActivity(Discount.class).setup().get();
        // 1 is the single iType 1 row.
        assertEquals(1, ((ViewPager) discount.findViewById(R.id.pagerMenu)).getAdapter().getCount());
    }

    @Test
    public void curlModeTurnsPagesWithinTheBook() {
        // commit writes synchronously, so the preferences are set before the activity is created
        // and reads them.
        settings.getPrefs().edit().putBoolean("CurlMode", true).putBoolean("SlideMode", false).commit();
        CorpInfo corp = Robolectric.buildActivity(CorpInfo.class).setup().get();
        CurlView book = (CurlView) corp.findViewById(R.id.pagerBook);
        assertEquals(View.GONE, corp.findViewById(R.id.pagerMenu).getVisibility());
        // The book has three pages, indices 0 to 2, and opens at 1.
        assertEquals("the book opens on its second page", 1, book.getCurrentIndex());
        book.setCurrentIndex(book.getCurrentIndex() + 1);
        book.setCurrentIndex(book.getCurrentIndex() + 1);
        // The first step goes from 1 to 2; the second asks for 3 and stays at 2.
        assertEquals("no page past the last", 2, book.getCurrentIndex());
        // The CurlView holds one child view.
        assertEquals(1, book.getChildCount());
    }
}
