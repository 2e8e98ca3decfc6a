/*
 * Shows the signed-in user's own profile screen: photo, intro, name, follower, following,
 * collection and record counts, the public and notification switches, the app version and a set of
 * rows that open other screens or links. Two presenters drive it. The profile presenter feeds the
 * profile data, and the setting presenter owns the switches and the notification icon; both call
 * back into the show and update methods. Presenters are built in onCreate, views are bound in
 * onCreateView, and onViewCreated starts both presenters before it attaches any listener. Every
 * tap goes through one shared click listener and every switch change through one check listener,
 * each choosing its action by view id.
 */
package tw.norratec.gulu.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.common.base.Optional;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.IProfileSettingView;
import tw.norratec.gulu.contract.view.IProfileView;
import tw.norratec.gulu.enums.CollectionMode;
import tw.norratec.gulu.presenter.ProfilePresenter;
import tw.norratec.gulu.presenter.ProfileSettingPresenter;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.RecordsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.TutorialsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.VotesFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.UiUtils;

/**
 * Acts as the view for both the profile and the setting presenter contracts, so each presenter
 * sees only its own callbacks on the same fragment.
 */
public class ProfileFragment extends BaseFragment implements
        IProfileView,
        IProfileSettingView
{
    private Toolbar mToolbar;
    private ImageView profileImageView;
    private TextView profileIntro;
    private TextView followersCount;
    private TextView followingCount;
    private TextView mCollectionCountText;
    private TextView mRecordCountText;
    private LinearLayout followersLayout;
    private LinearLayout followingLayout;
    private Button mEditProfile;
    private LinearLayout mBindSocialAccount;
    private LinearLayout mTutorial;
    private LinearLayout mGuluWebsite;
    private LinearLayout mGuluFb;
    private LinearLayout mGuluIg;
    private LinearLayout mMailGulu;
    private LinearLayout mCollection;
    private LinearLayout mRecords;
    private LinearLayout mVoting;
    private TextView mLogout;
    private Switch mIsPublicSwitch;
    private Switch mIsReceiveNotification;
    private TextView mCurrentVersionText;
    /**
     * Created in onCreate and used for the rest of the fragment's life; it also supplies the
     * current user's id for the votes screen.
     */
    private ProfilePresenter mPresenter;
    private ProfileSettingPresenter mSettingPresenter;
    /**
     * Shared by every clickable row, the photo and the edit button; a view id not matched by any
     * case does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.profile_followers_layout:
                    // UsersFragment takes the raw value of the user type, not the enum; the
                    // followers and following cases differ only in meFollowers versus meFollowing.
                    UsersFragment usersFragment = UsersFragment.newInstance(UsersPresenter.UserType.meFollowers.getRawValue());
                    popTo(usersFragment, ProfileFragment.this);
                    break;
                case R.id.profile_following_layout:
                    UsersFragment usersFragment2 = UsersFragment.newInstance(UsersPresenter.UserType.meFollowing.getRawValue());
                    popTo(usersFragment2, ProfileFragment.this);
                    break;
                case R.id.profile_owner_photo:
                    // Opens nothing by itself; the presenter decides and answers through
                    // showOwnerPhoto.
                    mPresenter.selectOwnerPhoto();
                    break;
                case R.id.edit_profile:
                    showProfileDetailFragment();
                    break;
                case R.id.bind_social_account_row:
                    showBindSocialAccountFragment();
                    break;
                case R.id.gulu_website_row:
                    ActivityUtils.launchWebsite(getActivity(), Configs.GULU_HOST);
                    break;
                case R.id.gulu_fb_row:
                    ActivityUtils.launchWebsite(getActivity(), Configs.GULU_FB);
                    break;
                case R.id.gulu_ig_row:
                    ActivityUtils.launchWebsite(getActivity(), Configs.GULU_IG);
                    break;
                case R.id.mail_gulu_row:
                    mailGulu();
                    break;
                case R.id.logout_row:
                    // The confirm dialog comes prebuilt from UiUtils; a positive callback is added
                    // to its builder and a new dialog is shown, so logout runs only when the user
                    // confirms.
                    UiUtils.logoutConfirmDialog(getContext()).getBuilder()
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {
                                    dialog.dismiss();
                                    GuluHelper.getInstance(getContext()).logOut(getActivity());
                                }
                            }).show();
                    break;
                case R.id.my_records_row:
                    // The analytics event is logged before navigating, so it is recorded even if
                    // the records screen fails to open.
                    FirebaseHelper.AnalyticsLog(getContext(), "帳戶_我的美食評論");
                    // The records screen is opened with the fixed argument "map".
                    RecordsFragment recordsFragment = RecordsFragment.newInstance("map");
                    popTo(recordsFragment, ProfileFragment.this);
                    break;
                case R.id.my_voting_row:
                    // The votes screen needs the current user's id, which only the presenter
                    // holds.
                    VotesFragment votesFragment = VotesFragment.newInstance(mPresenter.getMeId());
                    popTo(votesFragment, ProfileFragment.this);
                    break;
                case R.id.my_collection_row:
                    FirebaseHelper.AnalyticsLog(getContext(), "帳戶_我的收藏列表");
                    CollectionsFragment collectionsFragment = CollectionsFragment.newInstance(CollectionMode.normal);
                    popTo(collectionsFragment, ProfileFragment.this);
                    break;
                case R.id.tutorials_row:
                    TutorialsFragment tutorialsFragment = TutorialsFragment.newInstance();
                    popTo(tutorialsFragment, ProfileFragment.this);
                    break;
            }
        }
    };

    /**
     * Fires for taps and also for any programmatic setChecked that changes the state, so updates
     * from the presenters can reach these presenter calls too.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            switch (compoundButton.getId())
            {
                case R.id.is_public_switch:
                    mSettingPresenter.switchPublic(isChecked);
                    break;
                case R.id.is_receive_notification_switch:
                    mSettingPresenter.switchNotification(isChecked);
                    break;
            }
        }
    };

    /**
     * Sets an empty Bundle so getArguments is non-null even though no arguments are passed today.
     */
    public static ProfileFragment newInstance()
    {
        Bundle args = new Bundle();
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both presenters receive this fragment as their view before any views exist. Callbacks
        // such as showFollowersCount would fail on unbound fields if a presenter called them
        // before onCreateView ran.
        mPresenter = new ProfilePresenter(getContext(), this);
        mSettingPresenter = new ProfileSettingPresenter(getContext(), this);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflate call uses attachToRoot false, because the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.profile_frag, container, false);
        profileImageView = (ImageView) view.findViewById(R.id.profile_owner_photo);
        profileIntro = (TextView) view.findViewById(R.id.profile_owner_intro);
        followersCount = (TextView) view.findViewById(R.id.profile_followers_count);
        mCurrentVersionText = (TextView) view.findViewById(R.id.version_text);
        mCollectionCountText = (TextView) view.findViewById(R.id.collection_count_text);
        mRecordCountText = (TextView) view.findViewById(R.id.record_count_text);
        followingCount = (TextView) view.findViewById(R.id.profile_following_count);
        followersLayout = (LinearLayout) view.findViewById(R.id.profile_followers_layout);
        followingLayout = (LinearLayout) view.findViewById(R.id.profile_following_layout);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mBindSocialAccount = (LinearLayout) view.findViewById(R.id.bind_social_account_row);
        mTutorial = (LinearLayout) view.findViewById(R.id.tutorials_row);
        mIsPublicSwitch = (Switch) view.findViewById(R.id.is_public_switch);
        mIsReceiveNotification = (Switch) view.findViewById(R.id.is_receive_notification_switch);
        mGuluWebsite = (LinearLayout) view.findViewById(R.id.gulu_website_row);
        mGuluFb = (LinearLayout) view.findViewById(R.id.gulu_fb_row);
        mGuluIg = (LinearLayout) view.findViewById(R.id.gulu_ig_row);
        mMailGulu = (LinearLayout) view.findViewById(R.id.mail_gulu_row);
        mCollection = (LinearLayout) view.findViewById(R.id.my_collection_row);
        mRecords = (LinearLayout) view.findViewById(R.id.my_records_row);
        mVoting = (LinearLayout) view.findViewById(R.id.my_voting_row);
        mLogout = (TextView) view.findViewById(R.id.logout_row);
        mEditProfile = (Button) view.findViewById(R.id.edit_profile);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The presenters start before the switch listeners are attached, so any switch state they
        // set synchronously during start does not echo back into switchPublic or
        // switchNotification.
        mPresenter.start();
        mSettingPresenter.start();
        followingLayout.setOnClickListener(mOnClickListener);
        followersLayout.setOnClickListener(mOnClickListener);
        mEditProfile.setOnClickListener(mOnClickListener);
        mBindSocialAccount.setOnClickListener(mOnClickListener);
        mGuluWebsite.setOnClickListener(mOnClickListener);
        mGuluFb.setOnClickListener(mOnClickListener);
        mGuluIg.setOnClickListener(mOnClickListener);
        mMailGulu.setOnClickListener(mOnClickListener);
        mLogout.setOnClickListener(mOnClickListener);
        mRecords.setOnClickListener(mOnClickListener);
        mVoting.setOnClickListener(mOnClickListener);
        mCollection.setOnClickListener(mOnClickListener);
        mTutorial.setOnClickListener(mOnClickListener);
        profileImageView.setOnClickListener(mOnClickListener);
        mIsPublicSwitch.setOnCheckedChangeListener(mOnCheckListener);
        mIsReceiveNotification.setOnCheckedChangeListener(mOnCheckListener);
        // Without a movement method, links in the intro text would show but not respond to taps.
        profileIntro.setMovementMethod(LinkMovementMethod.getInstance());
        initialToolbar();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mPresenter.destroy();
    }

    private void initialToolbar()
    {
        Drawable addFriendIcon = ResourcesService.getInstance(getContext()).getDrawable(R.drawable.ic_add_friend);
        // Tints the add-friend icon white with SRC_ATOP, which keeps the icon's shape and replaces
        // its colour.
        addFriendIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mToolbar.setNavigationIcon(addFriendIcon);
        mToolbar.inflateMenu(R.menu.profile_menu);
        // The notification item exists only after inflateMenu above, so this lookup must come
        // after it.
        mToolbar.getMenu().findItem(R.id.action_notification)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        FirebaseHelper.AnalyticsLog(getContext(), "帳戶_通知");
                        mSettingPresenter.selectedNotification();
                        // Returning false leaves the item not consumed, so normal menu handling
                        // continues after the presenter call.
                        return false;
                    }
                });
        // The toolbar's navigation icon serves as an add-friend button rather than back
        // navigation.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FirebaseHelper.AnalyticsLog(getContext(), "帳戶_新增好友");
                FollowingSuggestsFragment followingSuggestsFragment = FollowingSuggestsFragment.newInstance();
                popTo(followingSuggestsFragment, ProfileFragment.this);
            }
        });
    }

    @Override
    public void showProfilePhoto(Optional<String> url)
    {
        // An absent Optional shows the placeholder, so a previous user's photo does not stay in
        // the view.
        if (url.isPresent())
        {
            Glide.with(getContext())
                    .load(url.get())
                    .into(profileImageView);
        }
        else
        {
            profileImageView.setImageResource(R.drawable.profile_photo_placeholder);
        }
    }

    @Override
    public void showCollectionsCount(int count)
    {
        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id; for example, a count of 5 would be looked up as resource 5 instead of shown as "5".
        mCollectionCountText.setText(String.valueOf(count));
    }

    @Override
    public void showRecordsCount(int count)
    {
        mRecordCountText.setText(String.valueOf(count));
    }

    @Override
    public void showFollowersCount(int count)
    {
        followersCount.setText(String.valueOf(count));
    }

    @Override
    public void showFollowingCount(int count)
    {
        followingCount.setText(String.valueOf(count));
    }

    @Override
    public void showUserIntro(Optional<String> intro)
    {
        // An absent intro uses GONE rather than INVISIBLE, so the empty line takes no space in the
        // layout.
        if (intro.isPresent())
        {
            profileIntro.setVisibility(View.VISIBLE);
            profileIntro.setText(intro.get());
        }
        else
        {
            profileIntro.setVisibility(View.GONE);
        }

    }

    /**
     * The name goes into a custom centred TextView inside the toolbar layout, not into the
     * toolbar's own title.
     */
    @Override
    public void showUserName(String name)
    {
        ((TextView) mToolbar.findViewById(R.id.center_title_text)).setText(name);
    }

    @Override
    public void showLoadingView()
    {
    }

    @Override
    public void showLoadFailed()
    {
    }

    /**
     * Called by the presenter after selectOwnerPhoto; a tap on the photo ends up here with the URL
     * to display.
     */
    @Override
    public void showOwnerPhoto(String photoUrl)
    {
        PhotoViewerFragment photoViewerFragment = PhotoViewerFragment.newInstance(photoUrl);
        popTo(photoViewerFragment, this);
    }

    @Override
    public void updatePublicSwitch(boolean isPublic)
    {
        mIsPublicSwitch.setChecked(isPublic);
    }

    @Override
    public void updateNotificationSwitch(boolean isReceive)
    {
        mIsReceiveNotification.setChecked(isReceive);
    }

    /**
     * The switch is first put back to the presenter's value isCheck. The dialog then offers to
     * open the system notification settings, and only the positive button does so.
     */
    @Override
    public void notMatchWithSettingNotification(boolean isCheck)
    {
        mIsReceiveNotification.setChecked(isCheck);
        new MaterialDialog.Builder(getContext())
                .title("前往設定開啟推播通知")
                .positiveText(ResourcesService.getInstance(getContext()).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(getContext()).getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // The fragment itself, not the activity, is passed to the helper.
                        ActivityUtils.gotoGuluSystemNotification(ProfileFragment.this);
                    }
                })
                .show();
    }

    @Override
    public void showCurrentVersion(String text)
    {
        mCurrentVersionText.setText(text);
    }

    /**
     * The drawable is chosen by the setting presenter, for example after checkNewNotificationIcon,
     * and the menu item is looked up on every call.
     */
    @Override
    public void updateNotificationIcon(Drawable drawable)
    {
        MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_notification);
        menuItem.setIcon(drawable);
    }

    @Override
    public void showNotifications()
    {
        // Called by the setting presenter in response to selectedNotification from the toolbar
        // menu.
        NotificationsFragment notificationsFragment = NotificationsFragment.newInstance();
        popTo(notificationsFragment, this);
    }

    private void showProfileDetailFragment()
    {
        ProfileDetailFragment profileDetailFragment = ProfileDetailFragment.newInstance();
        popTo(profileDetailFragment, this);
    }

    private void showBindSocialAccountFragment()
    {
        BindSocialAccountFragment bindSocialAccountFragment = BindSocialAccountFragment.newInstance();
        popTo(bindSocialAccountFragment, this);
    }

    private void mailGulu()
    {
        // ACTION_SENDTO with a mailto URI limits the choices to email apps, and the address goes
        // in the URI rather than in an extra.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", Configs.GULU_MAIL, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.report_mail_subject));
        // The chooser lets the user pick an app each time instead of using a saved default.
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Runs when this fragment is shown or hidden through fragment transactions, not when it is
     * first added. On each return to visible it logs an analytics event, rechecks the notification
     * icon and reloads the profile data.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            FirebaseHelper.AnalyticsLog(getContext(), "帳戶頁面");
            mSettingPresenter.checkNewNotificationIcon();
            // Only mPresenter is null-checked here; mSettingPresenter is used unchecked on the
            // line above.
            if (mPresenter != null)
            {
                mPresenter.refreshData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 2222: returning from the system notification settings screen
        if (requestCode == 2222)
        {
            // The system setting is read again rather than trusting the switch. Only when
            // notifications are now enabled are both the switch and the presenter set to on;
            // otherwise nothing changes.
            if (mSettingPresenter.isSystemOpenNotification())
            {
                mIsReceiveNotification.setChecked(true);
                mSettingPresenter.switchNotification(true);
            }
        }
    }
}
