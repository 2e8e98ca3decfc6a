package tw.norratec.gulu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.TabPage;
import tw.norratec.gulu.fcm.GuluFirebaseMessageService;
import tw.norratec.gulu.model.Target;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.service.SNSService;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.FollowingRequestFragment;
import tw.norratec.gulu.ui.fragment.ProfileDetailFragment;
import tw.norratec.gulu.ui.fragment.ShopRecordFragment;
import tw.norratec.gulu.ui.fragment.TabContainerFragment;
import tw.norratec.gulu.ui.fragment.UserFragment;
import tw.norratec.gulu.ui.fragment.reactnative.DiscoveryFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;

/**
 * The signed-in app: one TabContainerFragment per TabPage, all added at the start and then
 * switched by show/hide, with a tab bar under them. Every screen of a tab is pushed inside its
 * container (BaseFragment.popTo), so getActiveFragment() finds the top one of the shown tab.
 * The start intent (and a push notification's, through onNewIntent) may ask for a screen to open
 * on top: the first-time profile form or a notification target. Deep links arrive as notification
 * targets too (DeepLinkUtils.convertToDeepLinkBundle, forwarded by InitialFragment).
 */
public class MainActivity extends BaseActivity {

    private static final String CURRENT_TAB_INDEX = "current_tab_index";

    /**
     * Tab titles in TabPage index order.
     */
    private static final int[] TAB_TITLES = {
            R.string.tab_activities,
            R.string.tab_explore,
            R.string.tab_home,
            R.string.tab_recommend,
            R.string.tab_profile
    };

    private TabLayout mNavigationBar;
    private TabPage mCurrentTab;
    /**
     * Intent whose extras still have to open a screen. Fragment transactions are only safe once
     * the tab's fragments are resumed, so it is handled in onPostResume.
     */
    private Intent mPendingIntent;

    @Override
    protected void onCreateWithReactNative(@Nullable Bundle savedInstanceState) {
        super.onCreateWithReactNative(savedInstanceState);

        setContentView(R.layout.main_act);
        mNavigationBar = (TabLayout) findViewById(R.id.navigation_bar);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            mNavigationBar.addTab(mNavigationBar.newTab().setText(TAB_TITLES[i]));
        }

        if (savedInstanceState == null) {
            // An incomplete profile starts on the profile tab, where its form is pushed.
            boolean isProfileComplete = getIntent().getBooleanExtra(User.IS_PROFILE_COMPLETE, true);
            showTab(isProfileComplete ? TabPage.HOME : TabPage.PROFILE);
            mPendingIntent = getIntent();
            // Signed in from here on, so the device registers for push notifications.
            startService(new Intent(this, SNSService.class));
        } else {
            // The fragment manager restores the containers with their hidden state.
            mCurrentTab = TabPage.findByIndex(savedInstanceState.getInt(CURRENT_TAB_INDEX));
        }
        // Selected before the listener is added, so this does not switch tabs again.
        mNavigationBar.getTabAt(mCurrentTab.getIndex()).select();
        mNavigationBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(TabPage.findByIndex(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A push notification tapped while this activity exists comes here (CLEAR_TOP|SINGLE_TOP).
     * The activity's own intent is kept, so its is_profile_complete extra is not lost.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPendingIntent = intent;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mPendingIntent != null) {
            Intent intent = mPendingIntent;
            // Cleared first, so a later resume does not open the screen again.
            mPendingIntent = null;
            openRequestedScreen(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAB_INDEX, mCurrentTab.getIndex());
    }

    /**
     * Back pops the shown tab's own stack; on a tab's root screen it leaves the app. Until the
     * first profile form is saved (ProfileDetailFragment then sets the intent extra to true), Back
     * on that form leaves the app too instead of skipping it.
     */
    @Override
    public void onBackPressed() {
        if (getActiveFragment() instanceof DiscoveryFragment) {
            // The discovery page hands Back to its JavaScript, which leaves through
            // RNDiscoveryManager.exitPage.
            ((DiscoveryFragment) getActiveFragment()).onBackPress();
            return;
        }
        TabContainerFragment container = getCurrentContainer();
        boolean isProfileComplete = getIntent().getBooleanExtra(User.IS_PROFILE_COMPLETE, true);
        if (container != null && !(!isProfileComplete && getActiveFragment() instanceof ProfileDetailFragment)) {
            FragmentManager childFragmentManager = container.getChildFragmentManager();
            // The tab's root fragment is the first back stack entry and is never popped.
            if (childFragmentManager.getBackStackEntryCount() > 1) {
                childFragmentManager.popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Called by full-screen fragments (BaseFragment.setFullScreen), ProfileDetailFragment and the
     * React Native managers.
     */
    public void hiddenNavigationBar(boolean hidden) {
        mNavigationBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public boolean isNavigationBarShown() {
        return mNavigationBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the page's container and hides the others. All containers are added the first time,
     * so a tab shown later gets onHiddenChanged (RecommendShopFragment's guide relies on it).
     */
    private void showTab(TabPage page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (TabPage tabPage : TabPage.values()) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabPage.getContainerTag());
            if (fragment == null) {
                fragment = TabContainerFragment.newInstance(tabPage.getIndex());
                transaction.add(tabPage.getContainerLayoutId(), fragment, tabPage.getContainerTag());
            }
            if (tabPage == page) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        mCurrentTab = page;
    }

    @Nullable
    private TabContainerFragment getCurrentContainer() {
        return (TabContainerFragment) getSupportFragmentManager().findFragmentByTag(mCurrentTab.getContainerTag());
    }

    /**
     * Pushes the screen the intent asks for on top of the shown tab: the profile form when the
     * profile is incomplete, else a push notification's (or deep link's) target.
     */
    private void openRequestedScreen(Intent intent) {
        BaseFragment currentFragment = getActiveFragment();
        if (currentFragment == null) {
            return;
        }
        BaseFragment targetFragment = null;
        if (!intent.getBooleanExtra(User.IS_PROFILE_COMPLETE, true)) {
            targetFragment = ProfileDetailFragment.newInstance(false);
        } else if (intent.hasExtra(GuluFirebaseMessageService.NOTIFICATION_TYPE)) {
            targetFragment = getNotificationTargetFragment(
                    intent.getStringExtra(GuluFirebaseMessageService.NOTIFICATION_TYPE),
                    intent.getStringExtra(GuluFirebaseMessageService.NOTIFICATION_TARGET_ID));
        }
        if (targetFragment != null) {
            currentFragment.popTo(targetFragment, currentFragment);
        }
    }

    /**
     * The same screens NotificationsPresenter opens for a tapped notification. A push carries no
     * URL, so EXTERNAL opens nothing (null), and so does a type missing from Target.Type.
     */
    private BaseFragment getNotificationTargetFragment(String type, String targetId) {
        BaseFragment fragment;
        Target.Type targetType;
        try {
            targetType = Target.Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
        switch (targetType) {
            case SHOP:
                fragment = ShopFragment.newInstance(Integer.valueOf(targetId), false);
                break;
            case RECORD:
                fragment = ShopRecordFragment.newInstance(Integer.valueOf(targetId));
                break;
            case USER:
                fragment = UserFragment.newInstance(targetId);
                break;
            case PENDING_SHOP:
                fragment = ShopFragment.newInstance(Integer.valueOf(targetId), true);
                break;
            case EXTERNAL:
                fragment = null;
                break;
            case SUGGESTIONS:
            case APP:
            case FOLLOWING_REQUESTS:
            case FOLLOWERS:
            case FOLLOWING:
            default:
                fragment = FollowingRequestFragment.newInstance();
                break;
        }
        return fragment;
    }
}
