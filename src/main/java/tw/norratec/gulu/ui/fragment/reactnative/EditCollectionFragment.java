/*
 * Hosts the EditCollection React Native screen under a cancel toolbar, with the factory arguments
 * as its initial properties, and sends results from the native picker screens back to the script
 * side. It registers with EventService in onCreate and unregisters only in onDestroy, so its three
 * @Subscribe handlers get shop, custom shop and address events for the whole life of the fragment,
 * even while hidden. Each handler forwards its event through RNEventsManager and then calls
 * popOutToFragment with this class. The clipboard link check runs on every resume and each time
 * the fragment is shown again.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;

import tw.norratec.gulu.R;
import tw.norratec.gulu.event.CreateNewShopEvent;
import tw.norratec.gulu.event.PickAddressEvent;
import tw.norratec.gulu.event.ShopSelectedEvent;
import tw.norratec.gulu.reactnative.RNCollectionEventManager;
import tw.norratec.gulu.reactnative.RNEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.UiUtils;

public class EditCollectionFragment extends BaseReacNativeFragment {
    private Toolbar mToolbar;
    /**
     * Sets no "id" or "link" key, so the script side gets neither.
     */
    public static EditCollectionFragment newInstance() {
        Bundle args = new Bundle();
        EditCollectionFragment fragment = new EditCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the id under "id"; for example newInstance(7) gives the Bundle {id: 7}. A null
     * collectionId throws NullPointerException when it is unboxed for putInt.
     */
    public static EditCollectionFragment newInstance(Integer collectionId) {
        Bundle args = new Bundle();
        args.putInt("id", collectionId);
        EditCollectionFragment fragment = new EditCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the link under "link", the other key the script side can receive.
     */
    public static EditCollectionFragment newInstance(String link) {
        Bundle args = new Bundle();
        args.putString("link", link);
        EditCollectionFragment fragment = new EditCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.edit_collection_frag;
    }

    @Override
    protected String getModuleName() {
        // Name handed to the base class as the module to run for this screen.
        return "EditCollection";
    }

    @Override
    protected Bundle initialProperties() {
        // Returns the same Bundle built by newInstance, so whichever of "id" or "link" was set
        // reaches the script unchanged.
        return getArguments();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events still arrive while the fragment is hidden
        // or on the back stack.
        EventService.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be a BaseActivity; when it has no React context
        // yet, the clipboard check is skipped.
        ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
        if (reactContext != null) {
            RNCollectionEventManager.checkClipboardLink(reactContext);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //check clipboard link
        if (!hidden) {
            // Covers coming back through a show/hide transaction, where onResume does not run
            // again.
            ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
            if (reactContext != null) {
                RNCollectionEventManager.checkClipboardLink(reactContext);
            }
        }
    }

    @Subscribe
    public void didPickShop(ShopSelectedEvent event) {
        ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
        if (reactContext != null) {
            // The shop is forwarded before the pop. With no React context, neither the forward nor
            // the pop happens.
            RNEventsManager.didPickShopEvent(reactContext, event.getShop());
            popOutToFragment(EditCollectionFragment.class, getFragmentManager());
        }
    }

    @Subscribe
    public void onCreateCustomShop(CreateNewShopEvent event) {
        ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
        if (reactContext != null) {
            RNEventsManager.createCustomShopEvent(reactContext);
            popOutToFragment(EditCollectionFragment.class, getFragmentManager());
        }
    }

    @Subscribe
    public void onCustomShopAddress(PickAddressEvent event) {
        ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
        if (reactContext != null) {
            RNEventsManager.didPickShopAddressEvent(reactContext, event.getAddress());
            popOutToFragment(EditCollectionFragment.class, getFragmentManager());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Captured here because initialToolbar, called from onViewCreated, needs it; the layout
        // has to contain R.id.toolbar.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
        setFullScreen();
    }

    private void initialToolbar() {
        mToolbar.setTitle(R.string.shop_collecting);
        mToolbar.setNavigationIcon(R.drawable.ic_cancel);
        // Ask before discarding the edit, then leave the screen
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button pops the back stack; any other answer keeps the edit
                // open. The null check covers a fragment that has been detached by the time the
                // dialog is answered.
                UiUtils.discardEditingDialog(getContext()).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate and ends delivery of all three events.
        EventService.getInstance().unregister(this);
    }
}
