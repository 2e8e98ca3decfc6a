/*
 * A React Native module that lets JavaScript drive collection screens by pushing, popping or
 * replacing fragments in the hosting activity. Each navigation step is posted to the UI thread and
 * works on whatever fragment getActiveFragment() reports at that moment. The did* callbacks first
 * emit the matching RNCollectionEventManager event to JavaScript, and didEditCollection also posts
 * an EditCollectionEvent to EventService. They then optionally dismiss the current screen through
 * popOutCurrentFragment. The reactTag arguments are accepted but never read.
 */
package tw.norratec.gulu.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.Map;

import javax.annotation.Nullable;

import tw.norratec.gulu.enums.CollectionMode;
import tw.norratec.gulu.event.EditCollectionEvent;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.EditCollectionFragment;

public class RNCollectionManager extends ReactContextBaseJavaModule {

    public RNCollectionManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look the module up in NativeModules, so it must match the
        // JavaScript side.
        return "RNCollectionManager";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Adds no constants of its own and returns only what the base class provides.
        return super.getConstants();
    }

    /**
     * Requires the current activity to be a MainActivity, because the cast is unconditional; tags
     * and viewMode go straight to CollectionsFragment.newInstance.
     */
    @ReactMethod
    public void showCollections(Integer reactTag, ReadableArray tags, String viewMode) {
        // Fragment transactions have to run on the main thread, while bridge calls arrive on
        // another thread, hence the posting.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                fragment.popTo(CollectionsFragment.newInstance(tags, viewMode), fragment);
            }
        });
    }

    /**
     * Same path as showCollections, but builds CollectionsFragment from a latitude and longitude
     * instead of a view mode.
     */
    @ReactMethod
    public void showCollectionsWithLatLng(Integer reactTag, ReadableArray tags, Double lat, Double lng) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                fragment.popTo(CollectionsFragment.newInstance(tags, lat, lng), fragment);
            }
        });
    }

    @ReactMethod
    public void createCollection(Integer reactTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only MainActivity and RecommendActivity are handled; for any other activity, or
                // none, nothing happens.
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    fragment.popTo(EditCollectionFragment.newInstance(), fragment);
                } else if (getCurrentActivity() instanceof RecommendActivity) {
                    BaseFragment fragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    fragment.popTo(EditCollectionFragment.newInstance(), fragment);
                }
            }
        });
    }

    /**
     * Unlike createCollection, this path only handles MainActivity and casts without checking.
     */
    @ReactMethod
    public void createCollectionWithLink(Integer reactTag, String link) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                fragment.popTo(EditCollectionFragment.newInstance(link), fragment);
            }
        });
    }

    /**
     * Mirrors createCollection for the two activity types, but opens the editor with an existing
     * collection id.
     */
    @ReactMethod
    public void editCollection(Integer reactTag, Integer collectionId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    fragment.popTo(EditCollectionFragment.newInstance(collectionId), fragment);
                } else if (getCurrentActivity() instanceof RecommendActivity) {
                    BaseFragment fragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    fragment.popTo(EditCollectionFragment.newInstance(collectionId), fragment);
                }
            }
        });
    }

    /**
     * The JavaScript event is sent at once on the calling thread, before any UI work is posted.
     * showCollections takes precedence, and dismiss is only consulted when showCollections is
     * false.
     */
    @ReactMethod
    public void didCreateCollection(Integer reactTag, boolean showCollections, boolean dismiss, String shopId, boolean isPending) {
        if (getReactApplicationContext() != null) {
            // A null or empty shopId selects the overload with no payload.
            if (shopId == null || shopId.isEmpty()) {
                RNCollectionEventManager.didCreateCollectionEvent(getReactApplicationContext());
            } else {
                // Integer.valueOf parses the string, so "42" becomes 42, while a non-numeric
                // string throws NumberFormatException before any navigation.
                RNCollectionEventManager.didCreateCollectionEvent(getReactApplicationContext(), Integer.valueOf(shopId), isPending);
            }
        }

        if (showCollections) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentActivity() instanceof MainActivity) {
                        BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();

                        // The swap to the collections list only happens when the editor is the top
                        // fragment; otherwise the call does nothing on screen.
                        if (fragment instanceof EditCollectionFragment) {
                            // The immediate pop finishes before returning, so the next
                            // getActiveFragment() lookup runs against the stack with the editor
                            // already removed.
                            fragment.getFragmentManager().popBackStackImmediate();

                            BaseFragment mainFragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                            // The collections list is opened from the fragment now on top, always
                            // in normal mode.
                            mainFragment.popTo(CollectionsFragment.newInstance(CollectionMode.normal), mainFragment);
                        }
                    }
                }
            });
        } else {
            if (dismiss) {
                popOutCurrentFragment();
            }
        }
    }

    @ReactMethod
    public void didEditCollection(Integer reactTag, Integer collectionId) {
        // Native listeners are told through EventService and JavaScript through the bridge event,
        // so both sides see the edit.
        EventService.getInstance().post(new EditCollectionEvent(collectionId));

        if (getReactApplicationContext() != null)
            RNCollectionEventManager.didUpdateCollectionEvent(getReactApplicationContext(), collectionId);

        // Dismissal is unconditional here, unlike didCreateCollection and didDeleteCollection,
        // which take a dismiss flag.
        popOutCurrentFragment();
    }

    @ReactMethod
    public void didDeleteCollection(Integer reactTag, Integer collectionId, boolean dismiss) {
        if (getReactApplicationContext() != null)
            RNCollectionEventManager.didDeleteCollectionEvent(getReactApplicationContext(), collectionId);

        // The delete event is emitted whether or not the screen is dismissed.
        if (dismiss) popOutCurrentFragment();
    }

    /**
     * Pops the top of the active fragment's back stack on the UI thread. MainActivity uses the
     * asynchronous popBackStack, RecommendActivity the immediate one, and any other activity or a
     * null active fragment leaves the stack untouched.
     */
    private void popOutCurrentFragment() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCurrentActivity() instanceof MainActivity) {
                    BaseFragment fragment = ((MainActivity) getCurrentActivity()).getActiveFragment();
                    if (fragment != null) {
                        fragment.getFragmentManager().popBackStack();
                    }
                } else if (getCurrentActivity() instanceof RecommendActivity) {
                    BaseFragment fragment = ((RecommendActivity) getCurrentActivity()).getActiveFragment();
                    if (fragment != null) {
                        fragment.getFragmentManager().popBackStackImmediate();
                    }
                }
            }
        });
    }
}
