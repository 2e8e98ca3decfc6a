/*
 * Exercises the place pickers reached from the record editor in CreateActivity. openEditor signs
 * in, sets the device location and starts CreateActivity in the requested mode, keeping its
 * controller in a field that the @After method uses to pause, stop and destroy the activity after
 * each test. From the editor the tests either search shops and pick one or fall back to a custom
 * shop. Other tests open the map picker, stub the Geocoder's answer, tap the map or submit the
 * autocomplete field, and check the address written back into the editor. SearchTest's static
 * helpers do the searching and the waiting on list texts.
 */
package tw.norratec.gulu;

import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;

import tw.norratec.gulu.enums.CreateType;
import tw.norratec.gulu.ui.activity.CreateActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.EditShopRecordFragment;
import tw.norratec.gulu.ui.fragment.PickCustomShopLocationFragment;
import tw.norratec.gulu.ui.fragment.PickShopFragment;
import tw.norratec.gulu.ui.fragment.SearchFragment;
import tw.norratec.gulu.util.ParserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.norratec.gulu.SearchTest.at;
import static tw.norratec.gulu.SearchTest.click;
import static tw.norratec.gulu.SearchTest.find;
import static tw.norratec.gulu.SearchTest.first;
import static tw.norratec.gulu.SearchTest.locate;
import static tw.norratec.gulu.SearchTest.submit;
import static tw.norratec.gulu.SearchTest.texts;
import static tw.norratec.gulu.SearchTest.waitForTexts;

/**
 * In the record editor: picking a shop, and picking a custom shop's address on the
 * map or from the place autocomplete.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class PickPlaceTest extends AppTestCase {

    /**
     * Set by openEditor. Every test calls openEditor, so the teardown always finds the controller.
     */
    private ActivityController<CreateActivity> controller;

    @After
    public void destroyActivity() {
        controller.pause().stop().destroy();
    }

    @Test
    public void aPickedShopReturnsToTheEditorAndAnEmptyResultOffersACustomShop() throws Exception {
        // A user whose name matches the search term is added, so the check that only shops are
        // listed has something to leave out.
        SearchTest.addUser(this, "咖啡控");
        EditShopRecordFragment editor = openEditor(CreateType.directly);
        CreateActivity activity = controller.get();
        editor.getView().findViewById(R.id.choose_shop_layout).performClick();
        settle();
        assertTrue(activity.getActiveFragment() instanceof PickShopFragment);
        submit(activity.getActiveFragment(), "咖啡");
        // Shops only: the matching user is not listed.
        assertEquals(Arrays.asList("晨光咖啡"), waitForTexts(activity, SearchFragment.class, R.id.shop_name, 1));
        assertTrue(texts(activity.getActiveFragment(), R.id.user_name).isEmpty());
        // Picking a shop pops back to the very same editor instance, with the chosen name in its
        // shop field.
        click(activity.getActiveFragment(), R.id.shop_name, "晨光咖啡");
        assertSame(editor, activity.getActiveFragment());
        assertEquals("晨光咖啡", ((TextView) editor.getView().findViewById(R.id.choose_shop_name)).getText().toString());

        editor.getView().findViewById(R.id.choose_shop_layout).performClick();
        settle();
        // A term that matches no shop shows the empty-result text with a visible button for
        // creating a custom shop.
        submit(activity.getActiveFragment(), "沒有這家店");
        waitForTexts(activity, SearchFragment.class, R.id.empty_result_text, 1);
        View custom = activity.getActiveFragment().getView().findViewById(R.id.create_custom_btn);
        assertEquals(View.VISIBLE, custom.getVisibility());
        custom.performClick();
        settle();
        // Choosing a custom shop returns to the editor and swaps its shop chooser for the custom
        // shop fields.
        assertSame(editor, activity.getActiveFragment());
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.custom_shop_layout).getVisibility());
        assertEquals(View.GONE, editor.getView().findViewById(R.id.choose_shop_layout).getVisibility());
    }

    @Test
    public void aTapOnTheMapReturnsItsAddress() throws Exception {
        EditShopRecordFragment editor = openEditor(CreateType.customShop);
        BaseFragment picker = openMap(editor);
        // The geocoder answer is stubbed before the tap, because the tap's reverse lookup reads
        // it. The address line it returns becomes the info window's title.
        shadowOf(ParserUtils.getGeocoder(context())).setFromLocation(address("台北市信義區松高路11號"));
        Fragment map = picker.getChildFragmentManager().findFragmentById(R.id.map);
        map.getView().performClick();
        View window = waitForInfoWindow(picker, "台北市信義區松高路11號");
        // The window's tap hint shows only when the lookup gave an address.
        assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.map_window_click_text).getVisibility());
        // Tapping the window hands the address back and pops to the editor.
        window.performClick();
        settle();
        assertSame(editor, controller.get().getActiveFragment());
        assertEquals("台北市信義區松高路11號", ((TextView) editor.getView().findViewById(R.id.custom_shop_address)).getText().toString());
    }

    @Test
    public void anUnknownPlaceCannotBePickedButAnAutocompletePlaceCan() throws Exception {
        EditShopRecordFragment editor = openEditor(CreateType.customShop);
        BaseFragment picker = openMap(editor);
        // An empty lookup result gives the cannot-load title with the hint hidden. A tap on that
        // window leaves the picker on top.
        shadowOf(ParserUtils.getGeocoder(context())).setFromLocation(Collections.<Address>emptyList());
        picker.getChildFragmentManager().findFragmentById(R.id.map).getView().performClick();
        View window = waitForInfoWindow(picker, context().getString(R.string.cannot_load_location_info));
        assertEquals(View.GONE, picker.getView().findViewById(R.id.map_window_click_text).getVisibility());
        window.performClick();
        settle();
        assertSame(picker, controller.get().getActiveFragment());

        // The autocomplete fragment has its own geocoder, which is stubbed separately from the
        // map's.
        SupportPlaceAutocompleteFragment autocomplete = (SupportPlaceAutocompleteFragment)
                picker.getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        shadowOf(autocomplete.getGeocoder()).setFromLocation(address("台北市大安區忠孝東路四段101號"));
        EditText field = (EditText) first(autocomplete.getView(), EditText.class);
        field.setText("忠孝東路四段101號");
        // The search action on the field triggers the lookup. Its result opens an info window
        // that, unlike the unknown place's, can be picked.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForInfoWindow(picker, "台北市大安區忠孝東路四段101號").performClick();
        settle();
        assertSame(editor, controller.get().getActiveFragment());
        assertEquals("台北市大安區忠孝東路四段101號", ((TextView) editor.getView().findViewById(R.id.custom_shop_address)).getText().toString());
    }

    /** Signs in at a place in Taipei and opens the record editor of the given kind. */
    private EditShopRecordFragment openEditor(CreateType type) throws Exception {
        signIn("facebook", "fb-amy");
        // Places the device at the same coordinates that address() gives its results, so the map
        // and the lookups agree.
        locate(at(25.0366, 121.5676), true, true);
        // The editor's mode travels as the CreateType's position in an intent extra.
        Intent intent = new Intent(context(), CreateActivity.class).putExtra(CreateActivity.CREATE_TYPE_POSITION, type.getPosition());
        controller = Robolectric.buildActivity(CreateActivity.class, intent).setup();
        settle();
        // The editor is found by the tag of its simple class name, not as the active fragment.
        return (EditShopRecordFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(EditShopRecordFragment.class.getSimpleName());
    }

    private BaseFragment openMap(EditShopRecordFragment editor) throws Exception {
        // The place button on the editor opens the custom location picker, and the cast below
        // relies on the check that follows.
        editor.getView().findViewById(R.id.place_btn).performClick();
        settle();
        BaseFragment picker = controller.get().getActiveFragment();
        assertTrue(picker instanceof PickCustomShopLocationFragment);
        return picker;
    }

    private static List<Address> address(String line) {
        Address address = new Address(Locale.TAIWAN);
        address.setAddressLine(0, line);
        address.setLatitude(25.0366);
        address.setLongitude(121.5676);
        return Arrays.asList(address);
    }

    /** Waits until the map shows the info window with this title, and returns the clickable window. */
    private static View waitForInfoWindow(final BaseFragment picker, final String title) throws Exception {
        // Polls until a view with the window title id shows this exact text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(picker.getView(), R.id.map_window_title, title) != null;
            }
        });
        // The title view has no click listener of its own. The loop climbs to the nearest ancestor
        // that has one, which is what a tap on the window reaches.
        View view = find(picker.getView(), R.id.map_window_title, title);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
