/*
 * Exposes record actions to React Native JavaScript as the native module RNRecordManager. The
 * navigation calls hop to the UI thread, check the current activity there, and hand a new fragment
 * to the active fragment of MainActivity or RecommendActivity through popTo. Under any other
 * activity they do nothing. Creating and editing go through ActivityUtils instead. The did*
 * callbacks report each record change twice: to native listeners on the EventService bus, and back
 * to JavaScript as an event through RNRecordEventsManager.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import tw.norratec.gulu.enums.CreateType;
import tw.norratec.gulu.event.DeleteShopRecordEvent;
import tw.norratec.gulu.event.DisLikeRecordEvent;
import tw.norratec.gulu.event.LikeRecordEvent;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.ShopRecordFragment;
import tw.norratec.gulu.ui.fragment.UsersFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.ReactNativeUtils;

public class RNRecordManager extends ReactContextBaseJavaModule {

    public RNRecordManager(ReactApplicationContext reactContext) {
        super (reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this exact string, so renaming it breaks every JS call
        // that uses it.
        return "RNRecordManager";
    }

    /**
     * Opens the record screen for recordId. The activity check runs inside the Runnable, so it
     * uses whichever activity is current when the UI thread runs it, not the one current when JS
     * called.
     */
    @ReactMethod
    public void showRecord(Integer reactTag, final Integer recordId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopRecordFragment.newInstance(recordId), baseFragment);
                }
                else if (getCurrentActivity() instanceof RecommendActivity) {
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(ShopRecordFragment.newInstance(recordId), baseFragment);
                }
            }
        });
    }

    /**
     * A non-null shop map is turned into a Shop, and the create screen opens filled with it. A
     * null map opens the create screen in CreateType.addNewRecord mode instead. Map keys must
     * match Shop's field names for Gson to fill them; Gson ignores keys that have no matching
     * field.
     */
    @ReactMethod
    public void createRecord(Integer reactTag, final ReadableMap shop) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shop != null) {
                    // Round-trip the JS map through JSON to build a Shop model
                    Map <String, Object> shopMap = ReactNativeUtils.recursivelyDeconstructReadableMap(shop);

                    String shopJsonString = new Gson().toJson(shopMap);
                    // The anonymous TypeToken subclass gives Gson the target Type for fromJson.
                    Type shopType = new TypeToken <Shop>() {
                    }.getType();
                    Shop newShop = new Gson().fromJson(shopJsonString, shopType);
                    ActivityUtils.gotoCreateActivity(getCurrentActivity(), newShop);
                } else {
                    ActivityUtils.gotoCreateActivity(getCurrentActivity(), CreateType.addNewRecord);
                }
            }
        });
    }

    /**
     * Opens the list of users who liked recordId. The id goes to UsersFragment as a string,
     * together with the raw value of UsersPresenter.UserType.recordLikeUsers.
     */
    @ReactMethod
    public void showRecordLikes(Integer reactTag, final Integer recordId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(UsersFragment.newInstance(String.valueOf(recordId), UsersPresenter.UserType.recordLikeUsers.getRawValue()), baseFragment);
                } else if (getCurrentActivity() instanceof RecommendActivity) {
                    BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    baseFragment.popTo(UsersFragment.newInstance(String.valueOf(recordId), UsersPresenter.UserType.recordLikeUsers.getRawValue()), baseFragment);
                }
            }
        });
    }

    /**
     * Opens the create activity for an existing record through the int overload of
     * gotoCreateActivity. recordId must be non-null, because intValue() unboxes it. Unlike the
     * push-style methods, this call does not check which activity is current.
     */
    @ReactMethod
    public void editRecord(Integer reactTag, final Integer recordId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.gotoCreateActivity(getCurrentActivity(), recordId.intValue());
            }
        });
    }

    /**
     * Everything before the pop runs on the calling thread. The EventService post and the JS event
     * go out first, so listeners hear of the deletion whether or not the screen is popped. With
     * isPop true, the active fragment's FragmentManager then pops one back-stack entry on the UI
     * thread.
     */
    @ReactMethod
    public void didDeleteRecord(Integer reactTag, final Integer recordId, boolean isPop) {
        EventService.getInstance().post(new DeleteShopRecordEvent(recordId));
        RNRecordEventsManager.didDeleteRecordEvent(getReactApplicationContext(), recordId);
        if (isPop) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentActivity() instanceof MainActivity) {
                        BaseFragment baseFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                        baseFragment.getFragmentManager().popBackStack();


                    } else if (getCurrentActivity() instanceof RecommendActivity) {
                        BaseFragment baseFragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                        baseFragment.getFragmentManager().popBackStack();
                    }
                }
            });
        }
    }

    /**
     * Takes no reactTag, so JS calls it with the record id alone. Like and dislike each notify
     * native listeners through EventService first, then JavaScript through RNRecordEventsManager.
     */
    @ReactMethod
    public void didLikeRecord(final Integer recordId) {
        EventService.getInstance().post(new LikeRecordEvent(recordId));
        RNRecordEventsManager.didLikeRecordEvent(getReactApplicationContext(), recordId);
    }

    @ReactMethod
    public void didDislikeRecord(final Integer recordId) {
        EventService.getInstance().post(new DisLikeRecordEvent(recordId));
        RNRecordEventsManager.didDislikeRecordEvent(getReactApplicationContext(), recordId);
    }


}
