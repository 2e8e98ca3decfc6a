/*
 * Exposes shop screens to React Native as the module RNShopManager. Where a method needs prepared
 * data, it builds it on the calling thread before hopping to the UI thread. On the UI thread it
 * finds the active fragment of MainActivity or RecommendActivity and hands it the new fragment
 * through popTo; under any other current activity nothing opens. showOpeningHours flattens a JS
 * map into display rows, and showPhotos turns a JS array into Photo models through JSON.
 * reportShop shows a picker dialog first and opens the report screen only after a choice.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.norratec.gulu.enums.ShopMode;
import tw.norratec.gulu.enums.Weekday;
import tw.norratec.gulu.model.OpeningTime;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.PhotosGalleryFragment;
import tw.norratec.gulu.ui.fragment.ShopOpeningTimeFragment;
import tw.norratec.gulu.ui.fragment.ShopReportFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.ReactNativeUtils;
import tw.norratec.gulu.util.ShopReportHelper;

public class RNShopManager extends ReactContextBaseJavaModule {

    public RNShopManager(ReactApplicationContext reactContext) {
        super (reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this exact name.
        return "RNShopManager";
    }

    /**
     * Opens the shop page for shopId, passing isPending through to ShopFragment unchanged. The
     * three showShop variants differ only in the extra ShopFragment.newInstance argument: none
     * here, a ShopMode in showShopWithMode, and an Integer tab in showShopToTab.
     */
    @ReactMethod
    public void showShop(Integer reactTag, final Integer shopId, final boolean isPending) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopFragment.newInstance(shopId, isPending), baseFragment);
                } else if (getCurrentActivity() instanceof RecommendActivity){
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopFragment.newInstance(shopId, isPending), baseFragment);
                }
            }
        });
    }

    @ReactMethod
    public void showShopWithMode(Integer reactTag, final Integer shopId, final boolean isPending, final Integer index) {
        // The mode is resolved on the calling thread, before the hop to the UI thread.
        // Like showShop, it pushes onto MainActivity or RecommendActivity and ignores any
        // other current activity.
        final ShopMode mode = ShopMode.getModeByIndex(index);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopFragment.newInstance(shopId, isPending, mode), baseFragment);
                } else if (getCurrentActivity() instanceof RecommendActivity) {
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopFragment.newInstance(shopId, isPending, mode), baseFragment);
                }
            }
        });
    }

    /**
     * `to` is passed as an Integer, so the Integer overload of ShopFragment.newInstance is chosen
     * rather than the ShopMode one.
     */
    @ReactMethod
    public void showShopToTab(Integer reactTag, final Integer shopId, final boolean isPending, final Integer to) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopFragment.newInstance(shopId, isPending, to), baseFragment);
                }
                else if (getCurrentActivity() instanceof RecommendActivity){
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopFragment.newInstance(shopId, isPending, to), baseFragment);
                }
            }
        });
    }

    /**
     * The row list is built before the UI hop, so getCurrentActivity() for the weekday name lookup
     * is read on the calling thread.
     */
    @ReactMethod
    public void showOpeningHours(Integer reactTag, final ReadableMap openingHours) {
        final List <OpeningTime> openingTimes = new ArrayList <>();

        // One header row per weekday followed by its time ranges, then an optional note row
        Map <String, Object> openingHoursMap = ReactNativeUtils.recursivelyDeconstructReadableMap(openingHours);
        // Rows follow the declaration order of Weekday.values(), not the map's key order. A
        // weekday missing from the map adds no rows, while one mapped to an empty list still adds
        // its header. Example: two weekdays with two ranges and one range, plus a note, give 2
        // headers, 3 time rows and 1 note row, 6 rows in all.
        for (Weekday weekday : Weekday.values()) {
            // The cast expects each weekday value to be an ArrayList of strings.
            ArrayList <String> times = (ArrayList <String>) openingHoursMap.get(weekday.getGuluCode());
            if (times != null) {
                String weekdayString = ResourcesService.getInstance(getCurrentActivity()).getString(weekday.getNameId());
                // A header row fills only the localized weekday name. A time row fills only the
                // range, and the note row only the note, so each row sets exactly one of the three
                // OpeningTime slots.
                OpeningTime weekDayTime = new OpeningTime(weekdayString, null, null);
                openingTimes.add(weekDayTime);
                for (int i = 0; i < times.size(); i++) {
                    String time = times.get(i);
                    OpeningTime openingTime = new OpeningTime(null, time, null);
                    openingTimes.add(openingTime);
                }
            }
        }
        // The note is optional. When present it becomes a single row at the end, after all
        // weekdays.
        String openingNote = (String) openingHoursMap.get("note");
        if (openingNote != null) {
            OpeningTime openingTime = new OpeningTime(null, null, openingNote);
            openingTimes.add(openingTime);
        }

        // openingTimes is complete and no longer changed once this Runnable is posted.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopOpeningTimeFragment.newInstance(openingTimes), baseFragment);
                }
                else if (getCurrentActivity() instanceof RecommendActivity){
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopOpeningTimeFragment.newInstance(openingTimes), baseFragment);
                }
            }
        });
    }

    /**
     * The shop's photos ({id, url, width, height} as GET /shops/{id}/photos gives them) in the
     * gallery, which opens the viewer at the tapped photo.
     */
    @ReactMethod
    public void showPhotos(Integer reactTag, final ReadableArray photos) {
        // Writing the deconstructed array to JSON and parsing it back maps each JS object onto
        // Photo fields by name. An empty array gives an empty list. The conversion runs on the
        // calling thread, so the Runnable only navigates.
        final List<Photo> photoList = new Gson().fromJson(
                new Gson().toJson(ReactNativeUtils.recursivelyDeconstructReadableArray(photos)),
                new TypeToken<ArrayList<Photo>>() {
                }.getType());
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(PhotosGalleryFragment.newInstance(photoList), baseFragment);
                }
                else if (getCurrentActivity() instanceof RecommendActivity){
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(PhotosGalleryFragment.newInstance(photoList), baseFragment);
                }
            }
        });
    }

    /**
     * The report menus; the picked kind of report opens ShopReportFragment for this shop.
     */
    @ReactMethod
    public void reportShop(Integer reactTag, final Integer shopId, final boolean isPending) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment is captured before the dialog and reused when a report type is
                // picked. The report therefore opens from the fragment that was active when the
                // dialog appeared.
                final BaseFragment baseFragment;
                if (getCurrentActivity() instanceof MainActivity) {
                    baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                } else if (getCurrentActivity() instanceof RecommendActivity) {
                    baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                } else {
                    // Under any other activity the method returns before the dialog, so no report
                    // menu appears.
                    return;
                }
                ShopReportHelper.showReportDialog(getCurrentActivity(), new ShopReportHelper.OnReportClickListener() {
                    @Override
                    public void performAction(ShopReportHelper.ShopReportType clicked) {
                        // clicked is the picked report type; shopId and isPending come from the
                        // original call.
                        baseFragment.popTo(ShopReportFragment.newInstance(shopId, isPending, clicked), baseFragment);
                    }
                });
            }
        });
    }

}
