/*
 * Shows and edits the current user's profile (id, name, intro, gender, birthday, favourite
 * categories and avatar) as the view side of ProfileDetailPresenter. The presenter is built in
 * onCreate, started in onViewCreated, and calls back through the IProfileDetailView methods to
 * switch between the loading, error and form layouts, fill fields, flag validation errors and show
 * dialogs. Input flows the other way: text watchers send field lengths, dialogs and pickers send
 * chosen values, and submit pushes the three text fields before calling sent. Photo and category
 * choices come back as events on EventService, which the fragment subscribes to from onCreate
 * until onDestroy. The "is_profile_complete" flag, which defaults to true, decides whether the
 * toolbar gets cancel and done actions and how the back stack is unwound after a sub-screen
 * returns.
 */
package tw.norratec.gulu.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.GridFaveCategoryAdapter;
import tw.norratec.gulu.contract.view.IProfileDetailView;
import tw.norratec.gulu.event.FaveCategorySelectedEvent;
import tw.norratec.gulu.event.PhotosSelectedEvent;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.PhotosGalleryPresenter;
import tw.norratec.gulu.presenter.ProfileDetailPresenter;
import tw.norratec.gulu.reactnative.RNEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.widget.ExpandableHeightGridView;
import tw.norratec.gulu.util.DateUtils;
import tw.norratec.gulu.util.UiUtils;

public class ProfileDetailFragment extends BaseFragment implements IProfileDetailView {

    private TextView mIdTitleText;
    private TextView mNameTitleText;
    private EditText mIdEditText;
    private EditText mNameEditText;
    private EditText mIntroEditText;
    private TextView mGenderText;
    private TextView mBirthdayText;
    private TextView mIdErrorText;
    private TextView mNameErrorText;
    private TextView mIntroErrorText;
    private Button mSentBtn;
    private LinearLayout mGenderLayout;
    private LinearLayout mBirthdayLayout;
    private LinearLayout mFaveLayout;
    private CircleImageView mProfileAvatar;
    private Button mChangePhotoBtn;
    private TextView mIntroCountText;
    private View mLoadingView;
    private View mErrorView;
    private ExpandableHeightGridView mFaveCategoryGridView;
    private View mProfileDetailLayout;
    /**
     * Holds at most one dialog from this screen: every method that shows a dialog first dismisses
     * the one stored here, and the delayed pop dismisses it too.
     */
    private MaterialDialog mMaterialDialog;
    private Toolbar mToolbar;
    /**
     * Created in onCreate, before any view exists, so it must not touch the view until start() is
     * called in onViewCreated.
     */
    private ProfileDetailPresenter mPresenter;

    /**
     * Passes empty arguments, so every later read of "is_profile_complete" falls back to true and
     * the screen runs in complete-profile mode.
     */
    public static ProfileDetailFragment newInstance() {
        Bundle args = new Bundle();
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing false drops the toolbar's cancel and done actions, and returning from the photo
     * picker then unwinds the back stack step by step instead of calling popOutToFragment.
     */
    public static ProfileDetailFragment newInstance(boolean isProfileComplete) {
        Bundle args = new Bundle();
        args.putBoolean("is_profile_complete", isProfileComplete);
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ProfileDetailPresenter(getContext(), this);
        // Registration lets the @Subscribe methods below receive picker results; onDestroy
        // unregisters, so events arrive for the whole life of the fragment, including while it
        // sits under a picker.
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_detail_frag, container, false);
        mIdTitleText = (TextView) view.findViewById(R.id.id_title);
        mNameTitleText = (TextView) view.findViewById(R.id.name_title);
        mIdErrorText = (TextView) view.findViewById(R.id.id_error_text);
        mNameErrorText = (TextView) view.findViewById(R.id.name_error_text);
        mIntroErrorText = (TextView) view.findViewById(R.id.intro_error_text);
        mIntroCountText = (TextView) view.findViewById(R.id.intro_count_text);
        mGenderText = (TextView) view.findViewById(R.id.gender_text);
        mBirthdayText = (TextView) view.findViewById(R.id.birthday_text);
        mGenderLayout = (LinearLayout) view.findViewById(R.id.gender_layout);
        mBirthdayLayout = (LinearLayout) view.findViewById(R.id.birthday_layout);
        mFaveLayout = (LinearLayout) view.findViewById(R.id.fave_layout);
        mIdEditText = (EditText) view.findViewById(R.id.id_edittext);
        mNameEditText = (EditText) view.findViewById(R.id.name_edittext);
        mIntroEditText = (EditText) view.findViewById(R.id.intro_edittext);
        mSentBtn = (Button) view.findViewById(R.id.sent_btn);
        mChangePhotoBtn = (Button) view.findViewById(R.id.change_photo_btn);
        mProfileAvatar = (CircleImageView) view.findViewById(R.id.profile_avatar);
        // Only one of the form, loading and error containers is visible at a time;
        // showProfileDetailLayout, showInitialProgress and showError each set all three.
        mProfileDetailLayout = view.findViewById(R.id.profile_layout);
        mLoadingView = view.findViewById(R.id.loading);
        mErrorView = view.findViewById(R.id.error);
        mFaveCategoryGridView = (ExpandableHeightGridView) view.findViewById(R.id.gridview);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).hiddenNavigationBar(true);
        // Started only after onCreateView has bound every view field, because the presenter
        // reports through view methods that write to those fields.
        mPresenter.start();
        mIdTitleText.setText(mPresenter.getIdTitle());
        mNameTitleText.setText(mPresenter.getNameTitle());
        mIdErrorText.setVisibility(View.GONE);
        mNameErrorText.setVisibility(View.GONE);
        mGenderLayout.setOnClickListener(onClick);
        mBirthdayLayout.setOnClickListener(onClick);
        mFaveLayout.setOnClickListener(onClick);
        mSentBtn.setOnClickListener(onClick);
        mChangePhotoBtn.setOnClickListener(onClick);
        // Tapping the error view asks the presenter to load again, which can bring the form back
        // through showProfileDetailLayout.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.reloadData();
            }
        });
        // Watchers are attached after start(). Any later showId, showName or showIntro call goes
        // through setText, which fires these watchers, so prefilled values are validated and the
        // intro counter updated as if typed.
        mIdEditText.addTextChangedListener(idWatcher);
        mNameEditText.addTextChangedListener(nameWatcher);
        mIntroEditText.addTextChangedListener(introWatcher);
        boolean isProfileComplete;
        // A restored state takes priority over the arguments. Both carry the same value because
        // onSaveInstanceState copies it from the arguments.
        if (savedInstanceState != null) {
            isProfileComplete = savedInstanceState.getBoolean("is_profile_complete");
        } else {
            isProfileComplete = getArguments().getBoolean("is_profile_complete", true);
        }
        initialToolbar(isProfileComplete);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean isProfileComplete = getArguments().getBoolean("is_profile_complete", true);
        outState.putBoolean("is_profile_complete", isProfileComplete);
    }

    @Subscribe
    public void onChangePhoto(PhotosSelectedEvent event) {
        // Only the first photo is used, matching the single pick mode the picker is opened with.
        CheckPhoto checkPhoto = event.getPhotos().get(0);
        // The presenter keeps the local URI for the next submit, while Glide shows it at once so
        // the avatar changes before anything is saved.
        mPresenter.enterProfileAvatar(checkPhoto.getPhotoUri());
        Glide.with(getContext()).load(checkPhoto.getPhotoUri()).into(mProfileAvatar);
        boolean isProfileComplete = getArguments().getBoolean("is_profile_complete", true);
        if (isProfileComplete) {
            popOutToFragment(ProfileDetailFragment.class, getFragmentManager());
        } else {
            // Walks the fragment list from newest to oldest and pops once for each BaseFragment
            // until it reaches the one tagged with this class's simple name. For example, with
            // [ProfileDetail, PickPhotos, Preview] it pops twice. Fragments that are not
            // BaseFragments are skipped without a pop.
            for (int i = getFragmentManager().getFragments().size() - 1; i >= 0; i--) {
                Fragment fragment = getFragmentManager().getFragments().get(i);
                if (fragment instanceof BaseFragment) {
                    if (fragment.getTag().equals(ProfileDetailFragment.class.getSimpleName())) {
                        break;
                    }
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    @Subscribe
    public void onSelectedFaveCategory(FaveCategorySelectedEvent event) {
        // The chosen categories are stored and the grid redrawn before leaving the picker, so the
        // form is already current when it shows again.
        mPresenter.enterFaveCategory(event.getCategories());
        updateCategoryGridView(event.getCategories());
        boolean isProfileComplete = getArguments().getBoolean("is_profile_complete", true);
        if (isProfileComplete) {
            popOutToFragment(ProfileDetailFragment.class, getFragmentManager());
        } else {
            // In incomplete-profile mode a single pop is enough, because the category picker sits
            // directly above this fragment.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and reverses the navigation bar change made in onViewCreated.
        mPresenter.destroy();
        ((MainActivity) getActivity()).hiddenNavigationBar(false);
        EventService.getInstance().unregister(this);
    }

    /**
     * The title is always set. Cancel and done are added only in complete-profile mode, so in the
     * other mode the send button is the only way to submit.
     */
    private void initialToolbar(boolean isProfileComplete) {
        mToolbar.setTitle(R.string.profile);
        if (isProfileComplete) {
            mToolbar.setNavigationIcon(R.drawable.ic_cancel);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving asks for confirmation first. The null check skips the pop when the
                    // fragment has already been detached by the time the user confirms.
                    UiUtils.leavingDialog(getContext()).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        }
                    }).show();
                }
            });
            mToolbar.inflateMenu(R.menu.done);
            mToolbar.getMenu().findItem(R.id.action_done).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Submitting is refused while the error view shows, since the profile never
                    // loaded. A no-network dialog is shown instead.
                    if (mErrorView.getVisibility() != View.VISIBLE) {
                        submit();
                    } else {
                        updateErrorDialog(ResourcesService.getInstance(getContext()).getString(R.string.error_occurred), ResourcesService.getInstance(getContext()).getString(R.string.no_network_error));
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void showProfileDetailLayout() {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mProfileDetailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInitialProgress() {
        mProfileDetailLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showId(String id) {
        mIdEditText.setText(id);
    }

    /**
     * Hiding leaves the old message in place; it is overwritten the next time the error is shown.
     */
    @Override
    public void showIdError(String message, boolean shown) {
        if (shown) {
            mIdErrorText.setVisibility(View.VISIBLE);
            mIdErrorText.setText(message);
        } else {
            mIdErrorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showName(String name) {
        mNameEditText.setText(name);
    }

    @Override
    public void showNameError(String message, boolean shown) {
        if (shown) {
            mNameErrorText.setVisibility(View.VISIBLE);
            mNameErrorText.setText(message);
        } else {
            mNameErrorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUnprocessableError(String title, String message) {
        // Replaces any open dialog, including the progress dialog shown during submit.
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), title, message);
        mMaterialDialog.show();
    }

    /**
     * When the intro is too long, the counter turns red and the message shows; otherwise the
     * counter goes back to black.
     */
    @Override
    public void showIntroTextError(String message, boolean textOverSize) {
        if (textOverSize) {
            mIntroCountText.setTextColor(ResourcesService.getInstance(getContext()).getColor(android.R.color.holo_red_dark));
            mIntroErrorText.setVisibility(View.VISIBLE);
            mIntroErrorText.setText(message);
        } else {
            mIntroErrorText.setVisibility(View.GONE);
            mIntroCountText.setTextColor(ResourcesService.getInstance(getContext()).getColor(android.R.color.black));
        }
    }

    @Override
    public void showButtonClickable(boolean isClickable) {
        if (isClickable) {
            mSentBtn.setBackground(ResourcesService.getInstance(getContext()).getDrawable(R.drawable.button_unavailable));
            mSentBtn.setClickable(false);
        } else {
            mSentBtn.setBackground(ResourcesService.getInstance(getContext()).getDrawable(R.drawable.button_send));
            mSentBtn.setClickable(true);
        }
    }

    @Override
    public void updateIntroCount(int count) {
        // The label shows the intro's limit. For example, a count of 12 shows "(12/140)".
        mIntroCountText.setText("(" + count + "/" + User.MAX_INTRO_TEXT_COUNT + ")");
    }

    @Override
    public void showIntro(String intro) {
        mIntroEditText.setText(intro);
    }

    @Override
    public void showGender(String gender, int textColor) {
        mGenderText.setTextColor(textColor);
        mGenderText.setText(gender);
    }

    @Override
    public void showBirthday(String birthday, int textColor) {
        mBirthdayText.setTextColor(textColor);
        mBirthdayText.setText(birthday);
    }

    @Override
    public void showFaveCategory(List<Category> categories) {
        updateCategoryGridView(categories);
    }

    /**
     * The progress dialog stays open until a later dialog call or the delayed pop dismisses it.
     */
    @Override
    public void showProgressDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), message);
        mMaterialDialog.show();
    }

    @Override
    public void showAvatar(String url) {
        Glide.with(getContext()).load(url).into(mProfileAvatar);
    }

    /**
     * Only swaps the containers; tapping the error view then retries the load.
     */
    @Override
    public void showError(String message) {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mProfileDetailLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateSuccessDialog(String title, String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), title, message);
        mMaterialDialog.show();
        // In incomplete-profile mode a successful save writes "is_profile_complete" = true into
        // the host activity's intent, so code that later reads that intent sees the profile as
        // complete.
        boolean isProfileComplete = getArguments().getBoolean("is_profile_complete", true);
        if (!isProfileComplete) {
            this.getActivity().getIntent().putExtra("is_profile_complete", true);
        }
        // The success dialog stays visible for the delay before the screen closes.
        delayPopToSettingFragment();
    }

    @Override
    public void updateErrorDialog(String title, String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), title, message);
        mMaterialDialog.show();
    }

    /**
     * Only afterTextChanged is used, and only the length reaches the presenter; the text itself is
     * read at submit time.
     */
    private TextWatcher idWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs on every edit and on each setText, so the id error and the send button state
            // follow the current length.
            mPresenter.validateIdText(editable.length());
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            mPresenter.validateNameText(editable.length());
        }
    };

    private TextWatcher introWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The presenter answers with updateIntroCount and showIntroTextError, which redraw the
            // counter and the over-limit state.
            mPresenter.handleIntroCount(editable.length());
        }
    };

    /**
     * One listener serves the five clickable views, telling them apart by view id; ids not listed
     * here do nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.gender_layout:
                    showGenderDialog();
                    break;
                case R.id.birthday_layout:
                    showDatePickDialog();
                    break;
                case R.id.fave_layout:
                    showFaveCategories();
                    break;
                case R.id.sent_btn:
                    submit();
                    break;
                case R.id.change_photo_btn:
                    // Single pick mode; the chosen photo comes back as a PhotosSelectedEvent
                    // handled by onChangePhoto.
                    PickPhotosFragment pickPhotosFragment = PickPhotosFragment.newInstance(PhotosGalleryPresenter.PickMode.single);
                    popTo(pickPhotosFragment, ProfileDetailFragment.this);
                    break;
            }
        }
    };

    private void submit() {
        // All three text values must reach the presenter before sent(), because sent() works from
        // what the presenter holds, not from the views.
        mPresenter.enterId(mIdEditText.getText().toString());
        mPresenter.enterName(mNameEditText.getText().toString());
        mPresenter.enterIntro(mIntroEditText.getText().toString());
        mPresenter.sent();
        String userId = mIdEditText.getText().toString();
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        // The React Native side is told about the id whenever it is non-empty and a React context
        // exists. This happens right after sent() is called, whatever that call goes on to report.
        if (reactContext != null && userId.length() > 0) {
            RNEventsManager.updateCurrentUserIdEvent(reactContext, userId);
        }
    }

    private void updateCategoryGridView(List<Category> categories) {
        // A new adapter is built on every update, so the grid always reflects exactly the list
        // passed in.
        GridFaveCategoryAdapter adapter = new GridFaveCategoryAdapter(getContext(), categories);
        mFaveCategoryGridView.setAdapter(adapter);
        mFaveCategoryGridView.setExpanded(true);
    }

    private void delayPopToSettingFragment() {
        // new Handler() binds to the calling thread's looper, so the runnable runs on the main
        // thread here.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.dismissDialog(mMaterialDialog);
                // After the 1000 ms delay the fragment may already be detached; the null check
                // avoids popping through a missing manager.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        }, 1000);
    }

    private void showFaveCategories() {
        FaveFoodCategoriesFragment faveFoodCategoriesFragment;
        // Passing the presenter's current categories lets the picker start from the existing
        // selection; with none stored, it opens with no arguments.
        if (mPresenter.getFaveCategory() != null) {
            faveFoodCategoriesFragment = FaveFoodCategoriesFragment.newInstance(mPresenter.getFaveCategory());
        } else {
            faveFoodCategoriesFragment = FaveFoodCategoriesFragment.newInstance();
        }
        popTo(faveFoodCategoriesFragment, ProfileDetailFragment.this);
    }

    private void showDatePickDialog() {
        // The picker opens on today's date, and today is also its upper limit, so a future
        // birthday cannot be chosen.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so a March pick arrives as monthOfYear 2 and
                // is passed to DateUtils as 3.
                long birthdayTimestamp = DateUtils.convertToTimestamp(dayOfMonth, monthOfYear + 1, year);
                mPresenter.enterBirthday(birthdayTimestamp);
            }
        }, mYear, mMonth, mDay);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Multiplying by 1000L shows convertToTimestamp returns seconds, while setMaxDate takes
        // milliseconds; the long literal keeps the product from overflowing int.
        datePicker.setMaxDate(DateUtils.convertToTimestamp(mDay, mMonth + 1, mYear) * 1000L);
        datePickerDialog.show();
    }

    private void showGenderDialog() {
        // Items are listed male first, then female, so the position sent to enterGender is 0 for
        // male and 1 for female.
        new MaterialDialog.Builder(getContext()).items(getResources().getString(User.Gender.male.getRes()),
                getResources().getString(User.Gender.female.getRes())).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                mPresenter.enterGender(position);
            }
        }).build().show();
    }
}
