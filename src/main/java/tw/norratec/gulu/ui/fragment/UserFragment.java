/*
 * Shows a user's profile screen: a header with photo, intro, follower and following counts and a
 * follow button, plus three tabbed child lists. A null user id means the signed-in user's own
 * profile. UserPresenter does the loading and calls back through the IUserView methods, which
 * switch between loading, error, not-found and content states. The silentlyRefresh flag separates
 * the first load, which builds the tabs and child fragments, from later refreshes, which keep the
 * screen visible and reuse the existing children. Event-bus subscriptions made in onCreate trigger
 * refreshes and are removed in onDestroy.
 */
package tw.norratec.gulu.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.react.bridge.ReactContext;
import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.presenter.BaseUserPresenter;
import tw.norratec.gulu.contract.view.IUserView;
import tw.norratec.gulu.enums.OptionIcon;
import tw.norratec.gulu.event.DeleteShopRecordEvent;
import tw.norratec.gulu.event.FollowStatusChangeEvent;
import tw.norratec.gulu.event.ProfileChangeFollowStatusEvent;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.UserPresenter;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.reactnative.RNEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.UiUtils;

public class UserFragment extends BaseOptionFragment implements IUserView {
    public static final String TAG = LogUtils.makeLogTag(UserFragment.class);

    /**
     * Bundle key for the profile owner's id; newInstance writes it and onCreate reads it back.
     */
    private static final String USER_ID = "user_id";

    /**
     * Set once in onCreate: me when no user id was passed, user otherwise, and handed to the
     * presenter.
     */
    private BaseUserPresenter.Owner owner;
    private ImageView profileImageView;
    private TextView profileIntro;
    private TextView followersCount;
    private TextView followingCount;
    private LinearLayout followersLayout;
    private LinearLayout followingLayout;
    private Toolbar mToolbar;
    private Button mFollowBtn;
    private ImageButton mBackBtn;
    private View mErrorView;
    private View mHeaderView;
    private View mOptionsView;
    private View mLoadingView;

    /**
     * Null when viewing one's own profile; the follow button, the follower lists and the child
     * tabs all branch on this.
     */
    private String userId;

    private UserPresenter mUserPresenter;
    private MaterialDialog mMaterialDialog;

    /**
     * Starts false. It becomes true on the first refresh request or follow change, and nothing in
     * this class resets it. While true, the loading view is suppressed and showUserIntro refreshes
     * the pager instead of rebuilding the tabs.
     */
    private boolean silentlyRefresh = false;

    /**
     * Pass null to open the signed-in user's own profile; any other id opens that user's profile.
     */
    public static UserFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString(USER_ID, userId);

        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment has to be created through newInstance;
        // constructing it directly would fail here.
        userId = getArguments().getString(USER_ID);
        if (userId == null) {
            owner = BaseUserPresenter.Owner.me;
        } else {
            owner = BaseUserPresenter.Owner.user;
        }

        // The presenter is created before any view exists; it only starts loading when
        // onViewCreated calls start().
        mUserPresenter = new UserPresenter(getContext(), owner, userId, this);
        // Registration lets the @Subscribe methods below receive bus events until onDestroy
        // unregisters.
        EventService.getInstance().register(this);
        FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面");
    }

    /**
     * On the first build each tab gets a new child that reports refreshes through
     * onRefreshListener. During a silent refresh the existing child at the same position is
     * returned, which relies on the child fragment manager listing children in tab order.
     */
    @Override
    protected BaseFragment getOptionFragment(int position) {
        UserOptionalFragment userOptionalFragment;
        if (!silentlyRefresh) {
            userOptionalFragment = UserOptionalFragment.newInstance(position, userId);
            userOptionalFragment.setSuperRefreshListener(onRefreshListener);
        } else
            userOptionalFragment = (UserOptionalFragment) getChildFragmentManager().getFragments().get(position);
        return userOptionalFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_frag;
    }

    @Override
    protected int getViewPagerCount() {
        // Must match the tab positions 0 to 2 handled by onTabSelectedListener and the icons
        // looked up in getTabIcon.
        return 3;
    }

    @Override
    protected Drawable getTabIcon(int position) {
        int imgResId = OptionIcon.getIcon(position);
        return ResourcesService.getInstance(getContext()).getDrawable(imgResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        profileImageView = (ImageView) view.findViewById(R.id.profile_owner_photo);
        profileIntro = (TextView) view.findViewById(R.id.profile_owner_intro);
        followersCount = (TextView) view.findViewById(R.id.profile_followers_count);
        followingCount = (TextView) view.findViewById(R.id.profile_following_count);
        followersLayout = (LinearLayout) view.findViewById(R.id.profile_followers_layout);
        followingLayout = (LinearLayout) view.findViewById(R.id.profile_following_layout);
        mFollowBtn = (Button) view.findViewById(R.id.follow_btn);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The back button is searched for inside the toolbar, not the whole fragment view.
        mBackBtn = (ImageButton) mToolbar.findViewById(R.id.back_btn);
        mErrorView = view.findViewById(R.id.error);
        mHeaderView = view.findViewById(R.id.profile_head_layout);
        mOptionsView = view.findViewById(R.id.profile_options);
        mLoadingView = view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialHeader reads the presenter's own id, so the presenter created in onCreate must
        // exist. start() runs last so every view reference and listener is ready before the
        // presenter's first callback.
        initialToolbar();
        initialHeader();
        profileIntro.setMovementMethod(LinkMovementMethod.getInstance());
        followingLayout.setOnClickListener(mOnClickListener);
        followersLayout.setOnClickListener(mOnClickListener);
        mFollowBtn.setOnClickListener(mOnClickListener);
        profileImageView.setOnClickListener(mOnClickListener);
        // Tapping the error view retries the whole load through the presenter.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserPresenter.reloadData();
            }
        });
        mUserPresenter.start();
    }

    /**
     * Does not set silentlyRefresh, so before any silent refresh this refresh shows the loading
     * view and rebuilds the tabs.
     */
    @Subscribe
    public void onDeleteShopRecord(DeleteShopRecordEvent event) {
        mUserPresenter.refreshData();
    }

    /**
     * A follow change elsewhere refreshes quietly, reusing the existing tab children.
     */
    @Subscribe
    public void onFollowStatusChange(FollowStatusChangeEvent event) {
        silentlyRefresh = true;
        mUserPresenter.refreshData();
    }

    private void initialToolbar() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Also comparing against the presenter's own id hides the button when one's own profile is
     * opened by explicit id.
     */
    private void initialHeader() {
        // A missing user id means this is the current user's own profile
        if (userId == null || userId.equals(mUserPresenter.getMeId())) {
            mFollowBtn.setVisibility(View.GONE);
        } else {
            mFollowBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setToolbarTitle(String userName) {
        ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(userName);
    }


    /**
     * Shared by the photo, both count layouts and the follow button, dispatching on view id. The
     * list screens open the me variant when userId is null, and the user variant with the id
     * otherwise.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_owner_photo:
                    mUserPresenter.selectOwnerPhoto();
                    break;
                case R.id.profile_following_layout:{
                    UsersFragment usersFragment;
                    if (userId == null) {
                        usersFragment = UsersFragment.newInstance(UsersPresenter.UserType.meFollowing.getRawValue());
                        popTo(usersFragment, UserFragment.this);
                    } else {
                        usersFragment = UsersFragment.newInstance(userId, UsersPresenter.UserType.userFollowing.getRawValue());
                        popTo(usersFragment, UserFragment.this);
                    }
                    break;
                }
                case R.id.profile_followers_layout:{
                    UsersFragment usersFragment;
                    if (userId == null){
                        usersFragment = UsersFragment.newInstance(UsersPresenter.UserType.meFollowers.getRawValue());
                        popTo(usersFragment, UserFragment.this);
                    }
                    else {
                        usersFragment = UsersFragment.newInstance(userId, UsersPresenter.UserType.userFollowers.getRawValue());
                        popTo(usersFragment, UserFragment.this);
                    }
                    break;
                }
                case R.id.follow_btn:
                    mUserPresenter.updateStatus();
                    break;
            }
        }
    };

    /**
     * Logs one analytics event per tab position; any position beyond 2 logs nothing. Reselect and
     * unselect are ignored.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()){
                case 0:
                    FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面_切到收藏標籤");
                    break;
                case 1:
                    FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面_切到評論標籤");
                    break;
                case 2:
                    FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面_切到評論照片標籤");
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Given to each child on the first build so a child's refresh reloads the whole profile
     * silently.
     */
    private BaseOptionFragment.OnRefreshListener onRefreshListener = new BaseOptionFragment.OnRefreshListener() {
        @Override
        public void onRefresh() {
            silentlyRefresh = true;
            mUserPresenter.refreshData();
        }
    };

    @Override
    public void onDestroy() {
        // The last dialog is dismissed and the presenter released before unregistering from the
        // bus.
        super.onDestroy();
        UiUtils.dismissDialog(mMaterialDialog);
        mUserPresenter.destroy();
        EventService.getInstance().unregister(this);
    }

    @Override
    public void showProfilePhoto(Optional<String> ownerPhoto) {
        // An absent photo falls back to the placeholder drawable rather than leaving the previous
        // image.
        if (ownerPhoto.isPresent())
            Glide.with(getContext()).load(ownerPhoto.get()).into(profileImageView);
        else
            profileImageView.setImageResource(R.drawable.profile_photo_placeholder);
    }

    @Override
    public void showFollowersCount(int followersCount) {
        this.followersCount.setText(String.valueOf(followersCount));
    }

    @Override
    public void showFollowingCount(int followingCount) {
        this.followingCount.setText(String.valueOf(followingCount));
    }

    @Override
    public void showUserIntro(Optional<String> introOptional) {
        // Acts as the load-complete switch: header and tabs become visible and the loading and
        // error views are hidden.
        mHeaderView.setVisibility(View.VISIBLE);
        mOptionsView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.INVISIBLE);
        // set intro
        if (introOptional.isPresent()) {
            profileIntro.setVisibility(View.VISIBLE);
            profileIntro.setText(introOptional.get());
        }
        else
            profileIntro.setVisibility(View.GONE);

        // Only the first load adds the tab listener and builds the tabs; later calls refresh the
        // pager. This avoids attaching the listener twice, and getOptionFragment then reuses the
        // children.
        if (!silentlyRefresh) {
            addTabLayoutListener(onTabSelectedListener);
            setupSlidingTabLayout();
        }
        else
            refreshViewPager();
    }

    @Override
    public void showUserName(String userName) {
        mErrorView.setVisibility(View.INVISIBLE);
        setToolbarTitle(userName);
    }

    @Override
    public void updateFollowButton(User.Status status) {
        UiUtils.updateFollowButton(getContext(), status, mFollowBtn);
    }

    @Override
    public void updateProfileView(User user) {
        // Called after a follow or unfollow succeeds. The progress dialog is closed, the profile
        // reloads silently, and the change is broadcast on the bus.
        UiUtils.dismissDialog(mMaterialDialog);

        silentlyRefresh = true;
        mUserPresenter.refreshData();

        EventService.getInstance().post(new ProfileChangeFollowStatusEvent(user));

        // Sending Followed/Unfollowed Event in ReactNative Component
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        if (reactContext != null) {
            if (user.getStatus() == User.Status.FOLLOWING)
                RNEventsManager.didFollowUserEvent(reactContext);

            else if (user.getStatus() == User.Status.NONE)
                RNEventsManager.didUnfollowUserEvent(reactContext);
        }

    }

    @Override
    public void ableToSee(boolean ableToSee) {
        // When the viewer may not see this profile, the follower and following counts stop opening
        // their lists.
        followingLayout.setClickable(ableToSee);
        followersLayout.setClickable(ableToSee);
    }

    @Override
    public void showFollowErrorDialog(String errorMessage) {
        // The previous dialog is dismissed before being replaced, so at most one is held and
        // onDestroy can close it.
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), null, errorMessage);
        mMaterialDialog.show();
    }

    @Override
    public void showProgressDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), message);
        mMaterialDialog.show();
    }

    @Override
    public void showUserIsNotFound(String message) {
        // Hides all profile content and fills the not-found text, looking the views up through
        // getView() on each call.
        mHeaderView.setVisibility(View.GONE);
        mOptionsView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.not_found_layout).findViewById(R.id.not_found_text)).setText(message);
    }

    @Override
    public void showLoadingView() {
        // During a silent refresh the current content stays on screen instead of being swapped for
        // the loading view.
        if (silentlyRefresh)
            return;
        mErrorView.setVisibility(View.INVISIBLE);
        mHeaderView.setVisibility(View.GONE);
        mOptionsView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadFailed() {
        // Shows the error view, whose click handler retries through reloadData.
        mLoadingView.setVisibility(View.INVISIBLE);
        mHeaderView.setVisibility(View.GONE);
        mOptionsView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOwnerPhoto(String ownerPhoto) {
        // Opens the photo full-screen in a PhotoViewerFragment, navigated to through popTo from
        // this fragment.
        PhotoViewerFragment photoViewerFragment = PhotoViewerFragment.newInstance(ownerPhoto);
        popTo(photoViewerFragment, this);
    }
}
