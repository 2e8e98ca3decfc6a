/*
 * Shows one shop record, whose int id comes from the fragment arguments, and forwards user actions
 * to a ShopRecordPresenter that it creates in onCreate and starts on every onResume. The presenter
 * calls back through the IShopRecordView methods to switch between the loading, error, not-found,
 * forbidden and record panels, and to fill in shop details, stars, meals, photos, like state and
 * the bottom collect/edit/show-shop actions. All taps go through one shared listener that switches
 * on the view id and then calls the presenter, opens another fragment through popTo, or opens a
 * dialog. Outcomes of liking, deleting and collecting are posted on the EventService bus and, when
 * the host activity has a React context, also sent to the React Native event managers. The
 * fragment registers on the bus in onCreate and unregisters in onDestroy, so its @Subscribe
 * methods only run between those two calls.
 */
package tw.norratec.gulu.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.react.bridge.ReactContext;
import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.IShopRecordView;
import tw.norratec.gulu.event.CollectedEvent;
import tw.norratec.gulu.event.DeleteCollectionEvent;
import tw.norratec.gulu.event.DeleteShopRecordEvent;
import tw.norratec.gulu.event.DisLikeRecordEvent;
import tw.norratec.gulu.event.LikeRecordEvent;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.presenter.ShopRecordPresenter;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.reactnative.RNCollectionEventManager;
import tw.norratec.gulu.reactnative.RNRecordEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.fragment.reactnative.EditCollectionFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.UiUtils;

public class ShopRecordFragment extends BaseFragment implements IShopRecordView {
    private static final String TAG = LogUtils.makeLogTag(ShopRecordFragment.class.getSimpleName());
    private static final String RECORD_ID = "record_id";
    /**
     * The one dialog this fragment tracks. Every method that shows a tracked dialog first
     * dismisses the previous one, so a new dialog replaces the old one instead of stacking on it.
     */
    private MaterialDialog mMaterialDialog;
    private ShopRecordPresenter mPresenter;
    private ImageButton mBackbtn;
    private ImageButton mMorebtn;
    private TextView mShopName, mShopDistrict, mShopCategory, mVisitTime;
    private TextView mReview;
    private View mShopRecordView;
    private View mLoadingsView;
    private View mErrorView;
    private TextView mErrorText;
    private ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
    /**
     * Holds star1 through star5 in layout order. showStars indexes into this array, so its order
     * decides which stars count as the last ones.
     */
    private ImageView[] mStars;
    private LinearLayout mMealsLayout;
    private GridLayout mGridPhotos;
    private LinearLayout mLinearPhotos;
    /**
     * Read from the arguments in onCreate and passed to the presenter. The record id itself is not
     * used anywhere else in this class.
     */
    private int mRecordId;
    private ImageView mShare;
    private ImageView mBlog;
    private CircleImageView mProfilePhoto;
    private TextView mProfileName;
    private TextView mLikes;
    private ImageView mLike;
    private CoordinatorLayout mCoordinatorLayout;
    private LinearLayout mBottomLayout;
    private TextView mLikeShopText;
    private TextView mEditCollectionText;
    private TextView mShowShopText;
    private ImageButton mLikeShopButton;
    private ImageButton mEditCollectionButton;
    private ImageButton mShowShopButton;
    private LinearLayout mLikeShopLayout;
    private LinearLayout mShowShopLayout;
    private LinearLayout mEditCollectionLayout;

    /**
     * Stores the id in the arguments Bundle rather than a field, so it survives when the framework
     * recreates the fragment. A fragment built without this factory has no arguments, and onCreate
     * then fails on getArguments().
     */
    public static ShopRecordFragment newInstance(int recordId) {
        Bundle args = new Bundle();
        args.putInt(RECORD_ID, recordId);
        ShopRecordFragment fragment = new ShopRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordId = getArguments().getInt(RECORD_ID);
        // The presenter needs the record id, so it can only be built after the arguments have been
        // read.
        mPresenter = new ShopRecordPresenter(getContext(), this, mRecordId);
        // Registration lets the @Subscribe methods below receive bus events. It must stay paired
        // with the unregister call in onDestroy.
        EventService.getInstance().register(this);
        LogUtils.LOGI(TAG, "shop record id = "+String.valueOf(mRecordId));
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up from three roots. The record fields come from mShopRecordView, the
        // error text comes from mErrorView, and the bottom action layouts come from mBottomLayout,
        // so an id is only found under the root that contains it.
        View root = inflater.inflate(R.layout.shop_record_frag, container, false);
        mShopRecordView = root.findViewById(R.id.shop_record);
        mLoadingsView = root.findViewById(R.id.loading);
        mErrorView = root.findViewById(R.id.error);
        mBackbtn = (ImageButton) root.findViewById(R.id.back_btn);
        mMorebtn = (ImageButton) root.findViewById(R.id.more_btn);
        mLikeShopButton = (ImageButton) root.findViewById(R.id.like_shop_btn);
        mEditCollectionButton = (ImageButton) root.findViewById(R.id.edit_collection_btn);
        mShowShopButton = (ImageButton) root.findViewById(R.id.show_shop_btn);
        mLikeShopText = (TextView) root.findViewById(R.id.like_shop_text);
        mEditCollectionText = (TextView) root.findViewById(R.id.edit_collection_text);
        mShowShopText = (TextView) root.findViewById(R.id.show_shop_text);
        mBottomLayout = (LinearLayout) root.findViewById(R.id.bottom_layout);

        mShopName = (TextView) mShopRecordView.findViewById(R.id.shop_name);
        mShopDistrict = (TextView) mShopRecordView.findViewById(R.id.shop_district);
        mShopCategory = (TextView) mShopRecordView.findViewById(R.id.shop_category);
        mVisitTime = (TextView) mShopRecordView.findViewById(R.id.visit_time);
        mReview = (TextView) mShopRecordView.findViewById(R.id.review);
        mProfileName = (TextView) mShopRecordView.findViewById(R.id.profile_name);
        mErrorText = (TextView)mErrorView.findViewById(R.id.error_text);
        mBlog = (ImageView) mShopRecordView.findViewById(R.id.blog);
        mShare = (ImageView) mShopRecordView.findViewById(R.id.share);
        mMealsLayout = (LinearLayout) mShopRecordView.findViewById(R.id.meals_layout);
        mGridPhotos = (GridLayout) mShopRecordView.findViewById(R.id.grid_photos_layout);
        mLinearPhotos = (LinearLayout) mShopRecordView.findViewById(R.id.linear_photos_layout);
        mLikes = (TextView) mShopRecordView.findViewById(R.id.likes);
        mLike = (ImageView) mShopRecordView.findViewById(R.id.like);
        mProfilePhoto = (CircleImageView) mShopRecordView.findViewById(R.id.profile_photo);

        // starsLayout is only needed to reach the five star views, so it stays a local variable.
        LinearLayout starsLayout = (LinearLayout) mShopRecordView.findViewById(R.id.stars_layout);
        mStar1 = (ImageView) starsLayout.findViewById(R.id.star1);
        mStar2 = (ImageView) starsLayout.findViewById(R.id.star2);
        mStar3 = (ImageView) starsLayout.findViewById(R.id.star3);
        mStar4 = (ImageView) starsLayout.findViewById(R.id.star4);
        mStar5 = (ImageView) starsLayout.findViewById(R.id.star5);
        mStars = new ImageView[]{mStar1, mStar2, mStar3, mStar4, mStar5};

        mCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.coordinator_layout);
        mLikeShopLayout= (LinearLayout) mBottomLayout.findViewById(R.id.like_shop_layout);
        mShowShopLayout= (LinearLayout) mBottomLayout.findViewById(R.id.show_shop_layout);
        mEditCollectionLayout= (LinearLayout) mBottomLayout.findViewById(R.id.edit_collection_layout);

        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the header and record views get the shared listener here. The bottom action buttons
        // and layouts get it later in setupActionOnClickListener, which runs only once the record
        // is shown.
        mProfilePhoto.setOnClickListener(mOnClickListener);
        mShopName.setOnClickListener(mOnClickListener);
        mLikes.setOnClickListener(mOnClickListener);
        mLike.setOnClickListener(mOnClickListener);
        mProfileName.setOnClickListener(mOnClickListener);
        mErrorView.setOnClickListener(mOnClickListener);
        mBackbtn.setOnClickListener(mOnClickListener);
        mMorebtn.setOnClickListener(mOnClickListener);
        mBlog.setOnClickListener(mOnClickListener);
        mShare.setOnClickListener(mOnClickListener);
        setFullScreen();
    }

    @Subscribe
    public void onCollectShop(CollectedEvent event) {
        // Called by the event bus for each CollectedEvent while this fragment is registered. It
        // hands the shop id to the presenter.
        mPresenter.collectedComplete(event.getShopId());
    }

    @Subscribe
    public void onDeleteCollectShop(DeleteCollectionEvent event) {
        // Called by the event bus for each DeleteCollectionEvent while this fragment is
        // registered. It hands the collection id to the presenter.
        mPresenter.deleteCollectionComplete(event.getCollectionId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including when the user comes back from a fragment that was
        // opened from here, so whatever start does happens again each time.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first so that no bus event reaches the fragment while it is being torn down.
        // Then it dismisses any open dialog and releases the presenter.
        EventService.getInstance().unregister(this);
        UiUtils.dismissDialog(mMaterialDialog);
        mPresenter.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved here, because the record id is already kept in the arguments.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One listener handles every tappable view and switches on the view id. An icon button and the
     * layout around it share a case, so tapping either one does the same thing. Ids not listed
     * here are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.blog:
                    FirebaseHelper.AnalyticsLog(getContext(), "評論_觀看食記");
                    // Guava's Optional.get throws when the value is absent. This case depends on a
                    // link being present whenever the blog icon can be tapped, and showRecordView
                    // ties that icon's visibility to isBlogButtonShown.
                    ActivityUtils.launchWebsite(getActivity(), mPresenter.getLink().get());
                    break;
                case R.id.edit_collection_btn:
                case R.id.edit_collection_layout:
                    FirebaseHelper.AnalyticsLog(getContext(), "評論_編輯收藏");
                    mPresenter.selectedCollectionNote();
                    break;
                case R.id.error:
                    // Tapping anywhere on the error panel asks the presenter to load the record
                    // again.
                    reloadData();
                    break;
                case R.id.like:
                    likeRecord();
                    break;
                case R.id.like_shop_btn:
                case R.id.like_shop_layout:
                    mPresenter.performCollect();
                    break;
                case R.id.likes:
                    mPresenter.selectedLikeUsers();
                    showLikeUsers();
                    break;
                case R.id.more_btn:
                    // The options dialog is matched by position only. Position 0 opens the create
                    // activity with this record's id, position 1 asks to confirm deletion, and any
                    // other position does nothing.
                    UiUtils.moreOptionDialog(getContext())
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                              switch (position) {
                                  case 0:
                                      ActivityUtils.gotoCreateActivity(getActivity(), mPresenter.getId());
                                      break;
                                  case 1:
                                      showDeleteRecordConfirmDialog();
                                      break;
                              }
                            }
                        })
                    .show();
                    break;
                case R.id.profile_name:
                    showUser();
                    break;
                case R.id.profile_photo:
                    showUser();
                    break;
                case R.id.share:
                    shareRecord();
                    break;
                case R.id.shop_name:
                    FirebaseHelper.AnalyticsLog(getContext(), "評論_觀看餐廳_名稱");
                    showShopInfo();
                    break;
                case R.id.show_shop_btn:
                case R.id.show_shop_layout:
                    FirebaseHelper.AnalyticsLog(getContext(), "評論_觀看餐廳_按鈕");
                    showShopInfo();
                    break;
                case R.id.back_btn:
                    // Goes back by popping the back stack, not by finishing the activity.
                    getFragmentManager().popBackStack();
                    break;
            }
        }
    };

    private void reloadData() {
        mPresenter.reloadData();
    }

    private void showShopInfo() {
        // The pending flag is passed along with the shop id, so ShopFragment receives both.
        ShopFragment shopFragment = ShopFragment.newInstance(mPresenter.getShopId(), mPresenter.isPendingShop());
        popTo(shopFragment, this);
    }

    private void showUser() {
        FirebaseHelper.AnalyticsLog(getContext(), "評論_觀看使用者");
        // Uses the record owner's id. Both the profile photo and the profile name lead here, and
        // each tap logs the same analytics label.
        UserFragment userFragment = UserFragment.newInstance(mPresenter.getOwnerId());
        popTo(userFragment, this);
    }

    private void showDeleteRecordConfirmDialog() {
        UiUtils.deleteRecordDialog(getContext())
               .getBuilder()
               .onPositive(new MaterialDialog.SingleButtonCallback() {
                   @Override
                   public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                       // The progress dialog is shown before the delete request starts. It stays
                       // in mMaterialDialog until onDeleteRecordSuccess or another tracked dialog
                       // replaces it.
                       showProgressDialog(ResourcesService.getInstance(getContext()).getString(R.string.deleting));
                       mPresenter.deleteRecord();
                   }
               }).show();
    }

    private void shareRecord() {
        // Without a share URL the tap does nothing, and no message is shown to the user.
        if (mPresenter.getShareUrl().isPresent()) {
            ActivityUtils.share(getActivity(), mPresenter.getShareTitleText(),mPresenter.getShareUrl().get());
        }
    }

    private void likeRecord() {
        mPresenter.toggleLikeRecord();
    }

    private void showLikeUsers() {
        if (mPresenter.canShowLikeUsers()) {
        }
    }

    /**
     * This is called from showRecordView, so it may run more than once. setOnClickListener
     * replaces the previous listener and also makes each view clickable again, which undoes any
     * earlier lock.
     */
    private void setupActionOnClickListener() {
        mLikeShopButton.setOnClickListener(mOnClickListener);
        mEditCollectionButton.setOnClickListener(mOnClickListener);
        mShowShopButton.setOnClickListener(mOnClickListener);
        mEditCollectionLayout.setOnClickListener(mOnClickListener);
        mLikeShopLayout.setOnClickListener(mOnClickListener);
        mShowShopLayout.setOnClickListener(mOnClickListener);

    }
    @Override
    public void showLoadingProgress(String status) {
        // The panels are switched with INVISIBLE rather than GONE, so the hidden ones keep their
        // place in the layout while loading.
        mLoadingsView.setVisibility(View.VISIBLE);
        ((TextView)mLoadingsView.findViewById(R.id.loading_text)).setText(status);
        mShopRecordView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showErrorView(String errorMessage) {
        mErrorView.setVisibility(View.VISIBLE);
        // The message goes into the panel's own text view. Tapping the panel then reloads the
        // record through the shared listener.
        mErrorText.setText(errorMessage);
        mLoadingsView.setVisibility(View.INVISIBLE);
        mShopRecordView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNotFoundErrorView(String errorMessage) {
        mErrorView.setVisibility(View.INVISIBLE);
        mLoadingsView.setVisibility(View.INVISIBLE);
        mShopRecordView.setVisibility(View.INVISIBLE);
        // getView() is only non-null while the view exists, so the presenter must not call this
        // before onCreateView or after the view has been destroyed.
        getView().findViewById(R.id.not_found_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void showForbiddenErrorView(String errorMessage) {
        mErrorView.setVisibility(View.INVISIBLE);
        mLoadingsView.setVisibility(View.INVISIBLE);
        mShopRecordView.setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.forbidden).setVisibility(View.VISIBLE);
    }

    @Override
    public void showRecordView() {
        // The bottom actions only respond once this method has run, because it attaches their
        // listeners.
        setupActionOnClickListener();
        mShopRecordView.setVisibility(View.VISIBLE);
        mLoadingsView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.INVISIBLE);
        if (mPresenter.isBlogButtonShown()) {
            mBlog.setVisibility(View.VISIBLE);
        } else {
            // The blog icon is made INVISIBLE and keeps its space, while the more button below is
            // made GONE and gives up its space.
            mBlog.setVisibility(View.INVISIBLE);
        }

        if (mPresenter.isShowMoreButtonShown()) {
            mMorebtn.setVisibility(View.VISIBLE);
        } else {
            mMorebtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMainPhoto(Optional<String> url) {

    }

    @Override
    public void showShopName(String name) {
        mShopName.setText(name);
    }

    @Override
    public void showDistrict(String district) {
        // An empty district hides the view. A null district would throw on isEmpty, so the caller
        // has to pass a string.
        if (!district.isEmpty()){
            mShopDistrict.setText(district);
            mShopDistrict.setVisibility(View.VISIBLE);
        } else {
            mShopDistrict.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCategory(String category) {
        // Works the same way as showDistrict: an empty category is hidden and a null one would
        // throw.
        if (!category.isEmpty()){
            mShopCategory.setText(category);
            mShopCategory.setVisibility(View.VISIBLE);
        } else {
            mShopCategory.setVisibility(View.GONE);
        }
    }

    @Override
    public void showOwnerProfile(Optional<String> url) {
        // When the profile is not to be shown, both the photo and the name are hidden and the url
        // is ignored. This method never sets them back to visible.
        if (mPresenter.isProfileShown()){
            if (url.isPresent()) {
                Glide.with(getContext()).load(url.get()).into(mProfilePhoto);
            } else {
                // An absent url shows the bundled placeholder image instead of loading anything
                // with Glide.
                mProfilePhoto.setImageDrawable(ResourcesService.getInstance(getContext()).getDrawable(R.drawable.profile_photo_placeholder));
            }
        } else {
            mProfilePhoto.setVisibility(View.GONE);
            mProfileName.setVisibility(View.GONE);
        }
    }

    @Override
    public void showOwnerName(String name) {
        mProfileName.setText(name);
        LogUtils.LOGI(TAG, "show owner name"+name);
    }

    @Override
    public void showVisitTime(String date) {
        mVisitTime.setText(date);
    }

    @Override
    public void showStars(int count, Drawable image) {
        // Stars are filled from the last one backwards; the ones before them are hidden
        for (int i = mStars.length - 1; i >= 0; i--) {
            mStars[i].setImageDrawable(image);
            // For example, with count 3 and five stars, the indices from 5-3=2 upward, which are
            // 2, 3 and 4, are visible, while 0 and 1 are invisible. A count of 0 hides all five,
            // and any count of 5 or more shows all five. Every star gets the same drawable whether
            // it is visible or not.
            mStars[i].setVisibility(i >= mStars.length - count ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void showMealsLayout(int count) {
        // The old rows are cleared first so that a repeated call does not add duplicate meals. A
        // count of zero or less leaves the layout empty.
        mMealsLayout.removeAllViews();
        if (count>0) {
            for (int i=0; i<count; i++) {
                // Each row reads its name and price from the presenter by index, so count must not
                // exceed the number of meals the presenter holds.
                addMealLayout(i);
            }
        }
    }

    @Override
    public void showNote(String review) {
        // Works like showDistrict: an empty review hides the text view.
        if (!review.isEmpty()) {
            mReview.setText(review);
            mReview.setVisibility(View.VISIBLE);
        } else {
            mReview.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPhotosLayout(Optional<List<String>> photoUrls, int lastPhotoCount) {
        // There are three layouts. With no list or an empty one, a single "no photo" image goes
        // into the linear container. With 1 to 3 urls, the photos are stacked at full width in the
        // linear container. With 4 or more, they go into the grid. Each branch clears both
        // containers first, so switching from one layout to another leaves no old photos behind.
        if (photoUrls.isPresent() && !photoUrls.get().isEmpty()) {
            if (photoUrls.get().size() <= 3) {
                mLinearPhotos.removeAllViews();
                mGridPhotos.removeAllViews();
                int photoMargin = mPresenter.getPhotoMargin();
                // A single LayoutParams object is shared by every stacked photo. It fills the
                // width, keeps the image height, and puts photoMargin above and below each photo.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, photoMargin, 0, photoMargin);

                for (int i=0; i< photoUrls.get().size(); i++) {
                    // The loop index is copied to a final local so the click listener can capture
                    // it. A tap reports the photo's position in the list to the presenter.
                    final int position = i;
                    ImageView photo = new ImageView(getContext());
                    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.tapPhoto(position);
                        }
                    });
                    // The stacked layout uses the wide placeholder and error drawables, while the
                    // grid below uses the square ones.
                    Glide.with(getContext())
                         .load(photoUrls.get().get(i))
                         .error(R.drawable.photo_fail_with_text_414x274)
                         .placeholder(R.drawable.photo_loading_with_text_414x274)
                         .into(photo);
                    photo.setLayoutParams(layoutParams);
                    mLinearPhotos.addView(photo);
                }
            } else {
                mGridPhotos.removeAllViews();
                mLinearPhotos.removeAllViews();
                int photoLayoutPadding = mPresenter.getPhotoLayoutPadding();
                int photoMargin = mPresenter.getPhotoMargin();
                int width = mPresenter.getPhotoWidth(getContext());
                int height = mPresenter.getPhotoHeight(getContext());
                mGridPhotos.setPadding(photoLayoutPadding, photoLayoutPadding, photoLayoutPadding, photoLayoutPadding);
                // Only the first lastPhotoCount urls are used. subList throws unless 0 <=
                // lastPhotoCount <= size. For example, with 6 urls and lastPhotoCount 4, grid
                // cells are made for urls 0 to 3 and the other two are not shown.
                List<String> _photoUrls = photoUrls.get().subList(0, lastPhotoCount);

                for (int i=0; i< lastPhotoCount; i++) {
                    final int position = i;
                    ImageView photo = new ImageView(getContext());
                    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.tapPhoto(position);
                        }
                    });
                    Glide.with(getContext())
                            .load(_photoUrls.get(i))
                            .error(R.drawable.photo_fail_140x140)
                            .placeholder(R.drawable.photo_loading_140x140)
                            .into(photo);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // The presenter maps each index to a grid row and column. Every cell has the
                    // same width, height and margin on all four sides.
                    params.rowSpec = GridLayout.spec(mPresenter.getPhotoRowSpec(i));
                    params.columnSpec = GridLayout.spec(mPresenter.getPhotoColumnSpec(i));
                    params.width = width;
                    params.height = height;
                    params.setMargins(photoMargin, photoMargin, photoMargin, photoMargin);
                    photo.setLayoutParams(params);
                    mGridPhotos.addView(photo);
                }
            }
        } else {
            mLinearPhotos.removeAllViews();
            mGridPhotos.removeAllViews();
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(ResourcesService.getInstance(getContext()).getDrawable(R.drawable.photo_no_with_text_414x274));
            // This fallback image is added without any layout params, so it takes the default
            // params that the linear container gives a child.
            mLinearPhotos.addView(imageView);
        }
    }

    @Override
    public void showLikeImage(Drawable image) {
        mLike.setImageDrawable(image);
    }

    @Override
    public void showLikeText(String message, int color) {
        mLikes.setText(message);
        // The color is passed in directly, so the presenter decides how liked and not-liked counts
        // look.
        mLikes.setTextColor(color);
    }

    @Override
    public void performPhotosViewer(List<Photo> photos, int index) {
        PhotosViewerFragment photosViewerFragment = PhotosViewerFragment.newInstance(photos, index);
        popTo(photosViewerFragment, this);
    }

    @Override
    public void onDeleteRecordSuccess(int recordId) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), R.string.delete_success, null);
        mMaterialDialog.show();
        EventService.getInstance().post(new DeleteShopRecordEvent(recordId));
        // This cast assumes the host activity is a BaseActivity. The React notification is skipped
        // when that activity has no React context.
        ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
        if(reactContext != null) {
            RNRecordEventsManager.didDeleteRecordEvent(reactContext, recordId);
        }
        delayPopBack();
    }

    private void delayPopBack() {
        // new Handler() with no arguments binds to the looper of the calling thread, so this must
        // be called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.dismissDialog(mMaterialDialog);
                // After the one-second delay the fragment may already be detached. In that case
                // getFragmentManager() returns null and the pop is skipped, while the dialog is
                // still dismissed.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        }, 1000);
    }

    @Override
    public void onDeleteRecordFailed(int recordId) {
        // This failure dialog is built directly and not stored in mMaterialDialog, so the other
        // dialog methods neither replace it nor dismiss it.
        new MaterialDialog.Builder(getContext())
                .title(ResourcesService.getInstance(getContext()).getString(R.string.delete_fail))
                .content(ResourcesService.getInstance(getContext()).getString(R.string.delete_shop_record_fail))
                .build().show();
    }

    @Override
    public void onLikeRecord(int recordId) {
        // A like logs analytics, notifies React Native when a React context exists, and then posts
        // LikeRecordEvent on the bus.
        FirebaseHelper.AnalyticsLog(getContext(), "評論_按讚");
        ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
        if(reactContext != null) {
            RNRecordEventsManager.didLikeRecordEvent(reactContext, recordId);
        }
        EventService.getInstance().post(new LikeRecordEvent(recordId));
    }

    @Override
    public void onDislikeRecord(int recordId) {
        // This mirrors onLikeRecord for removing a like, and posts DisLikeRecordEvent instead.
        FirebaseHelper.AnalyticsLog(getContext(), "評論_收回讚");
        ReactContext reactContext = ((BaseActivity)getActivity()).getReactContext();
        if(reactContext != null) {
            RNRecordEventsManager.didDislikeRecordEvent(reactContext, recordId);
        }
        EventService.getInstance().post(new DisLikeRecordEvent(recordId));
    }

    @Override
    public void updateLikeShopText(String text, int color) {
        mLikeShopText.setText(text);
        mLikeShopText.setTextColor(color);
    }

    @Override
    public void updateShowShopText(String text) {
        mShowShopText.setText(text);
    }

    @Override
    public void updateEditCollectionText(String text, int alpha) {
        // Keeps the red, green and blue of the current default text color and replaces only the
        // alpha. For example, 0xFF333333 with alpha 128 becomes 0x80333333. The RGB is read again
        // on each call but never changes, so repeated calls only change the transparency. The
        // alpha is expected to be between 0 and 255.
        int textColor = mEditCollectionText.getTextColors().getDefaultColor();
        int newColor = Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        mEditCollectionText.setText(text);
        mEditCollectionText.setTextColor(newColor);
    }

    @Override
    public void updateLikeShopButton(Drawable drawable) {
        mLikeShopButton.setImageDrawable(drawable);
    }

    @Override
    public void updateShowShopButton(Drawable drawable) {
        mShowShopButton.setImageDrawable(drawable);
    }

    @Override
    public void updateEditCollectionButton(Drawable drawable, boolean isClickable) {
        // Both the layout and the button are set, because both ids lead to the same click case.
        // The setting only lasts if it is made after setupActionOnClickListener, since
        // setOnClickListener makes the views clickable again.
        mEditCollectionLayout.setClickable(isClickable);
        mEditCollectionButton.setClickable(isClickable);
        mEditCollectionButton.setImageDrawable(drawable);
    }

    @Override
    public void showProgressDialog(String message) {
        // Dismisses any tracked dialog before creating the progress dialog, so only one tracked
        // dialog is open at a time.
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), message);
        mMaterialDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Dismisses whatever mMaterialDialog holds, which is not necessarily a progress dialog.
        UiUtils.dismissDialog(mMaterialDialog);
    }

    @Override
    public void showErrorDialog(String title, String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        // Replaces the tracked dialog in the same way as showProgressDialog.
        mMaterialDialog = UiUtils.materialDialog(getContext(), title, message);
        mMaterialDialog.show();
    }

    @Override
    public void showSnackbarToEditCollection(final Integer collectionId) {
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, "快來新增你的筆記", Snackbar.LENGTH_LONG);
        // setDuration overrides LENGTH_LONG, so the snackbar stays for 4000 ms.
        snackbar.setDuration(4000);
        snackbar.setAction("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collectionId is unboxed to an int here, so a null id would throw when the action
                // is tapped.
                performEditCollection(collectionId);
            }
        });
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // The like-shop button is unlocked however the snackbar ends, whether it times
                // out, is swiped away or its action is tapped.
                unLockLikeShopButton();
            }
        });
        snackbar.show();
    }

    @Override
    public void showDeleteCollectionConfirmDialog() {
        UiUtils.deleteCollectionDialog(getContext())
                .getBuilder()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The presenter is only asked to delete once the user confirms. Cancelling
                        // does nothing.
                        mPresenter.deleteCollection();
                    }
                }).show();
    }

    @Override
    public void lockLikeShopButton() {
        // Both the layout and the button are locked, because both reach performCollect.
        // unLockLikeShopButton reverses this, and the snackbar above calls it when it is
        // dismissed.
        mLikeShopLayout.setClickable(false);
        mLikeShopButton.setClickable(false);
    }

    @Override
    public void unLockLikeShopButton() {
        mLikeShopLayout.setClickable(true);
        mLikeShopButton.setClickable(true);
    }

    @Override
    public void onCollectShopComplete(Shop shop) {
        // Skips all notifications when the fragment is no longer attached to an activity. A null
        // shop still sends the no-argument React Native event, but nothing is posted on the bus.
        if (getActivity() != null) {
            ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
            if (reactContext != null) {
                if (shop != null) {
                    RNCollectionEventManager.didCreateCollectionEvent(reactContext, shop.getId(), shop.isPending());
                } else {
                    RNCollectionEventManager.didCreateCollectionEvent(reactContext);
                }
            }
            if (shop != null) {
                EventService.getInstance().post(new CollectedEvent(shop.getId()));
            }
        }
    }

    @Override
    public void onDeleteCollectionComplete(int collectionId) {
        // Works the same way as onCollectShopComplete, except that both notifications carry only
        // the collection id.
        if (getActivity() != null) {
            ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
            if (reactContext != null) {
                RNCollectionEventManager.didDeleteCollectionEvent(reactContext, collectionId);
            }
            EventService.getInstance().post(new DeleteCollectionEvent(collectionId));
        }
    }

    @Override
    public void performEditCollection(final int collectionId) {
        // Opens the React Native edit screen for this collection. The Snackbar action and the
        // presenter both reach it.
        EditCollectionFragment editCollectionFragment = EditCollectionFragment.newInstance(collectionId);
        popTo(editCollectionFragment, this);
    }

    @Override
    public void openBlog(String link) {

    }

    @Override
    public void zoomInPhoto(int at) {

    }

    @Override
    public void showLikeUsers(int recordId) {
        // The numeric record id is passed as a string, together with the raw value of the
        // record-like-users type, because UsersFragment takes an id string and a user type.
        UsersFragment usersFragment = UsersFragment.newInstance(recordId+"", UsersPresenter.UserType.recordLikeUsers.getRawValue());
        popTo(usersFragment, this);
    }

    private void addMealLayout(int index) {
        // One params object is shared by the name and the price. It centres them vertically in the
        // row and puts 20 pixels (not dp) to their left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(20, 0, 0, 0);

        LinearLayout.LayoutParams singleMealParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each meal row is a horizontal line of icon, name and price, with 20 pixels above it to
        // separate it from the previous row.
        singleMealParams.setMargins(0, 20, 0, 0);

        LinearLayout singleMealLayout = new LinearLayout(getContext());
        singleMealLayout.setOrientation(LinearLayout.HORIZONTAL);
        singleMealLayout.setLayoutParams(singleMealParams);

        ImageView mealIcon = new ImageView(getContext());
        TextView mealName = new TextView(getContext());
        TextView mealPrice = new TextView(getContext());
        mealIcon.setImageDrawable(ResourcesService.getInstance(getContext()).getDrawable(R.drawable.fork_knife));
        // The name and price text are taken from the presenter by index, so this index has to be
        // valid for the presenter's meal list.
        mealName.setText(mPresenter.getMealNameText(index));
        mealPrice.setText(mPresenter.getMealPriceText(index));
        mealName.setLayoutParams(params);
        mealPrice.setLayoutParams(params);
        singleMealLayout.addView(mealIcon);
        singleMealLayout.addView(mealName);
        singleMealLayout.addView(mealPrice);
        mMealsLayout.addView(singleMealLayout);
    }


}
