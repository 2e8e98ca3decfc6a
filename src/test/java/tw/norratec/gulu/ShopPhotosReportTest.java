/*
 * Drives the shop page's native screens the way its JavaScript does, by calling RNShopManager
 * directly with JavaOnlyArray and JavaOnlyMap payloads in place of bridge data. Every test first
 * runs shopPage, which signs in, starts the tabs and waits for ShopFragment. It then makes one
 * manager call, waits for the screen that call opens, and checks that screen's views or what the
 * test server received. The activity returned by shopPage is the one every later screen lookup
 * searches.
 */
package tw.norratec.gulu;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import tw.norratec.gulu.reactnative.RNShopManager;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.PhotosGalleryFragment;
import tw.norratec.gulu.ui.fragment.PhotosViewerFragment;
import tw.norratec.gulu.ui.fragment.ShopOpeningTimeFragment;
import tw.norratec.gulu.ui.fragment.ShopReportFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.norratec.gulu.RecordTest.dialog;
import static tw.norratec.gulu.RecordTest.pick;
import static tw.norratec.gulu.RecordTest.screen;
import static tw.norratec.gulu.RecordTest.showsText;
import static tw.norratec.gulu.RecordTest.startMain;
import static tw.norratec.gulu.RecordTest.tapRow;
import static tw.norratec.gulu.RecordTest.view;

/**
 * The shop page's native parts, opened through RNShopManager as its JavaScript does: opening
 * hours, the photo gallery and viewer, and the shop report.
 */
public class ShopPhotosReportTest extends AppTestCase {

    /**
     * Signs in before startMain so the tabs open as a known account, then opens shop 1 through the
     * manager and waits until ShopFragment is the active screen, so each test begins on a shop
     * page.
     */
    MainActivity shopPage() throws Exception {
        signIn("line", "line-ben");
        MainActivity main = startMain();
        module(RNShopManager.class).showShop(1, 1, false);
        screen(main, ShopFragment.class);
        return main;
    }

    @Test
    public void openingHoursOpenTheirScreenWithDaysTimesAndNote() throws Exception {
        MainActivity main = shopPage();
        // Days are keyed by string, and key "1" holds two ranges here; the assertion on
        // R.string.monday below shows that this key is labelled as Monday.
        JavaOnlyArray monday = new JavaOnlyArray();
        monday.pushString("11:30-14:30");
        monday.pushString("17:30-23:00");
        JavaOnlyMap hours = new JavaOnlyMap();
        hours.putArray("1", monday);
        hours.putString("note", "週末建議訂位");
        module(RNShopManager.class).showOpeningHours(1, hours);
        final ShopOpeningTimeFragment screen = screen(main, ShopOpeningTimeFragment.class);
        // The list binds after the screen appears, so the test polls for the later of the two
        // ranges before it counts items.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsText(screen.getView(), "17:30-23:00");
            }
        });
        RecyclerView list = (RecyclerView) view(screen, R.id.recyclerview);
        // One day with two ranges plus a note must give exactly four adapter items, so any change
        // in how the screen builds its rows changes this count.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(showsText(screen.getView(), context().getString(R.string.monday)));
        // The value stored under "note" is shown after a "Note: " prefix.
        assertTrue(showsText(screen.getView(), "Note: 週末建議訂位"));
    }

    @Test
    public void galleryOpensTheViewerAtTheTappedPhotoWhichPagesThroughAll() throws Exception {
        MainActivity main = shopPage();
        JavaOnlyArray photos = new JavaOnlyArray();
        for (int i = 1; i <= 4; i++) {
            JavaOnlyMap photo = new JavaOnlyMap();
            photo.putInt("id", i);
            photo.putString("url", server.url() + "/photos/" + i + ".jpg");
            photos.pushMap(photo);
        }
        module(RNShopManager.class).showPhotos(1, photos);
        PhotosGalleryFragment gallery = screen(main, PhotosGalleryFragment.class);
        // Taps the photo at adapter position 2, the third of the four, so the viewer must open on
        // page 2 rather than on the first photo.
        tapRow((RecyclerView) view(gallery, R.id.recyclerview), 2, R.id.gallery_photo);
        PhotosViewerFragment viewer = screen(main, PhotosViewerFragment.class);
        ViewPager pager = (ViewPager) view(viewer, R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aReportOfTheShopsNameReachesTheServer() throws Exception {
        MainActivity main = shopPage();
        module(RNShopManager.class).reportShop(1, 1, false);
        // The two picks answer, in this order, the choice dialogs that reportShop opens, and they
        // lead to the NAME report type checked below.
        pick(1);
        pick(0);
        ShopReportFragment report = screen(main, ShopReportFragment.class);
        ((android.widget.EditText) RecordTest.firstEditText(report.getView())).setText("老井火鍋 大安二店");
        view(report, R.id.submit_btn).performClick();
        // Submission is asynchronous, so the test waits until the server holds exactly one report
        // before it reads the report.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.reports().size() == 1;
            }
        });
        JsonObject content = server.reports().get(0).getAsJsonObject("content");
        assertEquals(1, content.get("shop_id").getAsInt());
        assertEquals("NAME", content.get("type").getAsString());
        assertEquals("老井火鍋 大安二店", content.get("content").getAsString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Thank you, your report has been sent.".equals(dialog().getContentView().getText().toString());
            }
        });
        // After the thank-you dialog, the report screen is gone and ShopFragment is the active
        // screen again.
        screen(main, ShopFragment.class);
    }
}
