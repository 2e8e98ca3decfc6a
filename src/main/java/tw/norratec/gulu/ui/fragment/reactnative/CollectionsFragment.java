/*
 * Opens the "Collections" React Native screen, whose starting state comes entirely from the
 * argument bundle: tags, shop mode, initial view mode, optional coordinates, and the current user
 * id added at start-up. Each factory chooses a different combination of these keys. While created,
 * the fragment listens on the event bus for GPS and settings changes and forwards the
 * location-permission state to JavaScript, but only once a React context exists. A native toolbar
 * with a back button sits above the React view.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.AuthorizationStatus;
import tw.norratec.gulu.enums.CollectionMode;
import tw.norratec.gulu.event.GPSEnableEvent;
import tw.norratec.gulu.event.SettingUpdateEvent;
import tw.norratec.gulu.reactnative.RNEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.ReactNativeUtils;
import tw.norratec.gulu.util.SharePrefsHelper;

public class CollectionsFragment extends BaseReacNativeFragment {
    private Toolbar mToolbar;

    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    public @interface CollectionsViewMode {
    }

    /**
     * Values for the initialViewMode argument read by the JavaScript screen.
     */
    public static final String DETAIL = "detail";
    public static final String LIST = "list";
    public static final String MAP = "map";


    public static CollectionsFragment newInstance(ReadableArray tags, Double lat, Double lng) {
        // With both coordinates it opens in normal mode at that location; if either is missing it
        // opens the DETAIL view for the tags.
        if (lat != null && lng != null)
            return CollectionsFragment.newInstance(CollectionMode.normal, tags, lat, lng);
        return newInstance(tags, CollectionsFragment.DETAIL);
    }


    public static CollectionsFragment newInstance(ReadableArray tags, @CollectionsViewMode String viewMode) {
        Bundle args = new Bundle();
        if (tags != null) {
            // The tags are unpacked into plain Java objects and copied into a String array; an
            // element that is not a String causes an ArrayStoreException.
            List<Object> tagList = ReactNativeUtils.recursivelyDeconstructReadableArray(tags);
            args.putStringArray("tags", tagList.toArray(new String[0]));
        }
        args.putInt("shopMode", CollectionMode.normal.getIndex());
        args.putString("initialViewMode", viewMode);
        CollectionsFragment fragment = new CollectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the map view for the given mode with no tags or location.
     */
    public static CollectionsFragment newInstance(CollectionMode mode) {
        Bundle args = new Bundle();
        args.putString("initialViewMode", CollectionsFragment.MAP);
        args.putInt("shopMode", mode.getIndex());
        CollectionsFragment fragment = new CollectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CollectionsFragment newInstance(CollectionMode mode, ReadableArray tags, Double lat, Double lng) {
        Bundle args = new Bundle();
        if (tags != null) {
            List<Object> tagList = ReactNativeUtils.recursivelyDeconstructReadableArray(tags);
            args.putStringArray("tags", tagList.toArray(new String[0]));
            // The MAP view mode is set only when tags are present. Without tags, initialViewMode
            // stays unset and the JavaScript screen uses its own default.
            args.putString("initialViewMode", CollectionsFragment.MAP);
        }
        // lat and lng are unboxed here, so neither may be null.
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lng);
        args.putInt("shopMode", mode.getIndex());
        CollectionsFragment fragment = new CollectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collections_frag;
    }

    @Override
    protected String getModuleName() {
        return "Collections";
    }


    @Override
    protected Bundle initialProperties() {
        ((GuluApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);
        // The fragment's own argument bundle is returned, with currentUserId added, so JavaScript
        // receives every factory key plus the id.
        Bundle initialProperty = getArguments();
        // If no user id is stored, the default given here is sent.
        String currentUserId = mSharePrefsHelper.get(Configs.GULU_ME_ID, "");
        initialProperty.putString("currentUserId", currentUserId);
        return initialProperty;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventService.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventService.getInstance().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout and finds the React root view; this only adds the
        // toolbar lookup.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
    }

    @Subscribe
    public void onOpenGPS(GPSEnableEvent event) {
        // Events that arrive before the React context exists are dropped. The enable flag is
        // mapped to allow or denied.
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (null != reactContext) {
            if (event.isEnable())
                RNEventsManager.locationPermissionUpdated(reactContext, AuthorizationStatus.allow);
            else
                RNEventsManager.locationPermissionUpdated(reactContext, AuthorizationStatus.denied);
        }
    }

    @Subscribe
    public void onSettingUpdate(SettingUpdateEvent event) {
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (null != reactContext) {
            // After a settings change the actual permission is read again, since the user may have
            // granted or revoked it.
            AuthorizationStatus status = PermissionChecker.locationPermission(reactContext);
            RNEventsManager.locationPermissionUpdated(reactContext, status);
        }
    }

    private void initialToolbar() {
        //初始化
        mToolbar.setTitle(R.string.collections);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops immediately, so the fragment leaves at once when the back arrow is tapped.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
