/*
 * Hosts the Records React Native screen in one of three view modes and keeps its location
 * permission state current. onCreate injects the SharePrefsHelper and then adds the stored current
 * user id to the arguments Bundle, which serves as the initial properties; injection has to come
 * first because the id is read through the helper. While registered with EventService, GPS enable
 * events and setting updates become locationPermissionUpdated calls on the current React context.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.AuthorizationStatus;
import tw.norratec.gulu.event.GPSEnableEvent;
import tw.norratec.gulu.event.SettingUpdateEvent;
import tw.norratec.gulu.reactnative.RNEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.SharePrefsHelper;

public class RecordsFragment extends BaseReacNativeFragment {

    public static final String PHOTOS = "photos";
    public static final String MAP = "map";
    public static final String DETAIL = "detail";

    /**
     * The allowed values for initialViewMode; the StringDef lets lint flag any other string passed
     * to newInstance.
     */
    @StringDef({PHOTOS, MAP, DETAIL})
    public @interface RecordsViewMode {}

    /**
     * Same object as getArguments(), extended in onCreate and returned by initialProperties.
     */
    private Bundle mInitialProperties;

    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    private Toolbar mToolbar;

    public static RecordsFragment newInstance(@RecordsViewMode String viewMode) {
        Bundle args = new Bundle();
        RecordsFragment fragment = new RecordsFragment();
        args.putString("initialViewMode", viewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.records_frag;
    }

    @Override
    protected String getModuleName() {
        return "Records";
    }

    @Override
    protected Bundle initialProperties() {
        return mInitialProperties;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GuluApplication) getContext().getApplicationContext()).getApplicationComponent().inject(this);
        // The Bundle is changed in place, so currentUserId also shows up in getArguments(); an
        // empty string is the default passed to get.
        mInitialProperties = getArguments();
        mInitialProperties.putString("currentUserId", mSharePrefsHelper.get(Configs.GULU_ME_ID, ""));
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
    }

    @Override
    public void onDestroy() {
        // Stops event delivery before the base class tears down.
        EventService.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onOpenGPS(GPSEnableEvent event) {
        // Uses the base class's instance manager; when it has no current context, the event is
        // dropped.
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            // true maps to allow and false to denied; this handler sends no other status.
            if (event.isEnable()) {
                RNEventsManager.locationPermissionUpdated(reactContext, AuthorizationStatus.allow);
            } else {
                RNEventsManager.locationPermissionUpdated(reactContext, AuthorizationStatus.denied);
            }
        }
    }

    @Subscribe
    public void onSettingUpdate(SettingUpdateEvent event) {
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            // Reads the permission through PermissionChecker rather than from the event, so any
            // status it returns can be sent.
            AuthorizationStatus status = PermissionChecker.locationPermission(reactContext);
            RNEventsManager.locationPermissionUpdated(reactContext, status);
        }
    }

    private void initialToolbar() {
        mToolbar.setTitle(R.string.my_records);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStackImmediate performs the pop synchronously, unlike the popBackStack
                // used by the other toolbars.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }

}
