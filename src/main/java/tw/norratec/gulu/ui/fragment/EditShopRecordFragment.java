/*
 * Drives the screen for writing or editing a restaurant record: the shop, a 1–5 star rating, a
 * note, a list of meals and a grid of photos. The presenter owns the record data and validates it,
 * and calls back through the IEditShopRecordView methods to redraw stars, meals, photos and
 * errors. The fragment builds meal rows by hand, keeps their views in mMeals, and copies their
 * text into the presenter when saving state or submitting. Picker screens are pushed on the back
 * stack and answer through event-bus subscriptions, which pop back here. The edit type picks which
 * shop panel is shown: the shop chooser, or the custom name and address fields.
 */
package tw.norratec.gulu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactContext;
import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.EditRecordPhotosAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.contract.view.IEditShopRecordView;
import tw.norratec.gulu.enums.EditShopRecordType;
import tw.norratec.gulu.event.CreateNewShopEvent;
import tw.norratec.gulu.event.CreateNewShopRecordEvent;
import tw.norratec.gulu.event.PhotosSelectedEvent;
import tw.norratec.gulu.event.PickAddressEvent;
import tw.norratec.gulu.event.ShopSelectedEvent;
import tw.norratec.gulu.event.UpdateShopRecordEvent;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.model.Meal;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.ShopRecordPhoto;
import tw.norratec.gulu.presenter.EditShopRecordPresenter;
import tw.norratec.gulu.reactnative.RNRecordEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.activity.CreateActivity;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.MetricUtils;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.UiUtils;

public class EditShopRecordFragment extends BaseFragment implements IEditShopRecordView,
        View.OnClickListener, BaseActivity.OnGrantReadExternalStorageListener {

    private static final String TAG = LogUtils.makeLogTag(EditShopRecordFragment.class);
    /**
     * Bundle keys for saved instance state. RECORD_ID is also the only key stored in the fragment
     * arguments.
     */
    private static final String SHOP_NAME = "shop_name";
    private static final String SHOP_ID = "shop_id";
    private static final String SHOP_ADDRESS = "shop_address";
    private static final String RECORD_ID = "record_id";
    private static final String STARS_COUNT = "stars_count";
    private static final String NOTE_COUNT = "note_count";
    private static final String MEALS = "meals";
    private static final String MEAL_NAMES = "meal_names";
    private static final String MEAL_PRICES = "meal_prices";
    private static final String PHOTOS = "photos";
    private static final String REMOVED_PHOTO_IDS = "removed_photo_ids";
    private static final String TYPE = "type";
    /**
     * Set only by the Shop factory. The first start reads it to fill the shop, and record creation
     * reads it to tag the events it sends.
     */
    private Shop mShop;
    /**
     * Taken from the RECORD_ID argument. It stays 0 when the fragment was not built for an
     * existing record.
     */
    private int mRecordId;
    private EditShopRecordPresenter mPresenter;
    private View mChooseShopLayout;
    private Toolbar mToolbar;
    private LinearLayout mChooseShopBtn;
    private TextView mShopNameText;
    private TextView mReviewCountText;
    private ImageView mStar1;
    private ImageView mStar2;
    private ImageView mStar3;
    private ImageView mStar4;
    private ImageView mStar5;
    private ImageView[] mStars;
    private LinearLayout mMealsLayout;
    private EditText mReviewEditText;
    private Button mSubmitBtn;
    private ImageView mAddMealBtn;
    private View mCustomShopLayout;
    private EditText mCustomShopName;
    private EditText mCustomShopAddress;
    private ImageButton mPlaceBtn;
    private ImageButton mSearchBtn;
    /**
     * One entry per meal row, in on-screen order. Each SparseArray maps a view id (mealNameId,
     * mealPriceId, deleteImageId) to that row's view. addMeal appends an entry and the row's
     * delete button removes it, so list and layout stay in step.
     */
    private List<SparseArray<View>> mMeals = new ArrayList<>();
    private TextView mErrorShopText;
    private TextView mErrorReviewText;
    private TextView mErrorRatingText;
    private TextView mErrorMealText;
    private TextView mErrorCustomShopNameText;
    private MaterialDialog mMaterialDialog;
    private EditRecordPhotosAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The type asked for by a factory or read back from saved state. It is handed to the presenter
     * in onViewCreated. After that, the presenter's edit type is the one the code reads.
     */
    private EditShopRecordType mType;
    private ResourcesService mResourcesService;
    /**
     * Photos passed to the photo factory. On a fresh start they become local ShopRecordPhotos in
     * the presenter.
     */
    private List<CheckPhoto> mPhotos;
    /**
     * When true, the newest local photo is appended on a fresh start, once read permission allows
     * it.
     */
    private boolean mAppendTakenPhoto;
    /**
     * Keys into each meal row's SparseArray. They are also the ids given to the row's views.
     */
    private static final int mealNameId = R.id.edit_shop_meal_name_et;
    private static final int mealPriceId = R.id.edit_shop_meal_price_et;
    private static final int deleteImageId = R.id.edit_shop_meal_delete_iv;

    /**
     * Apart from the record-id variant, these factories set fields directly instead of arguments.
     * Such fields are not kept when the system recreates the fragment, so the restore path in
     * onViewCreated reads only the saved bundle and the record id argument.
     */
    public static EditShopRecordFragment newInstance(EditShopRecordType type) {
        Bundle args = new Bundle();
        EditShopRecordFragment fragment = new EditShopRecordFragment();
        fragment.setType(type.getRawValue());
        fragment.setArguments(args);
        return fragment;
    }

    public static EditShopRecordFragment newInstance(Shop shop) {
        Bundle args = new Bundle();
        EditShopRecordFragment fragment = new EditShopRecordFragment();
        fragment.setShop(shop);
        fragment.setArguments(args);
        return fragment;
    }

    public static EditShopRecordFragment newInstance(boolean appendTakenPhoto) {
        Bundle args = new Bundle();
        EditShopRecordFragment fragment = new EditShopRecordFragment();
        fragment.appendTakenPhotoFromLocal(appendTakenPhoto);
        fragment.setArguments(args);
        return fragment;
    }

    public static EditShopRecordFragment newInstance(List<CheckPhoto> photos) {
        Bundle args = new Bundle();
        EditShopRecordFragment fragment = new EditShopRecordFragment();
        fragment.setPickPhotos(photos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onViewCreated reads a missing or 0 id as "no record", so only a non-zero id loads a record
     * to edit.
     */
    public static EditShopRecordFragment newInstance(int recordId) {
        Bundle args = new Bundle();
        EditShopRecordFragment fragment = new EditShopRecordFragment();
        args.putInt(RECORD_ID, recordId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new EditShopRecordPresenter(getContext(), this);
        mResourcesService = ResourcesService.getInstance(getContext());
        EventService.getInstance().register(this);
    }

    /**
     * The cast requires the host activity to be a BaseActivity. The React context is only logged
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        if (reactContext != null) {
            LogUtils.LOGE(TAG, reactContext.toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the meal rows into the presenter first. The meal fields do not save their own
        // state, so the text of every row is also written to the bundle as is.
        setMeals();
        ArrayList<String> mealNames = new ArrayList<>();
        ArrayList<String> mealPrices = new ArrayList<>();
        for (SparseArray<View> meal : mMeals) {
            mealNames.add(((EditText) meal.get(mealNameId)).getText().toString());
            mealPrices.add(((EditText) meal.get(mealPriceId)).getText().toString());
        }
        outState.putStringArrayList(MEAL_NAMES, mealNames);
        outState.putStringArrayList(MEAL_PRICES, mealPrices);
        // Meals are written only when the presenter holds some. setMeals stops at the first row
        // the presenter rejects, so this list can be shorter than the row text lists above.
        if (mPresenter.getMeals().size() != 0) {
            // Both casts need the presenter's lists to be ArrayList instances at runtime, or
            // saving throws ClassCastException.
            outState.putParcelableArrayList(MEALS,
                    (ArrayList<? extends Parcelable>) mPresenter.getMeals());
        }
        if (mPresenter.getPickPhotos() != null) {
            outState.putParcelableArrayList(PHOTOS,
                    (ArrayList<? extends Parcelable>) mPresenter.getPickPhotos());
        }
        // Stored as a star count from 1 to 5. Restore turns it back into a zero-based star index.
        if (mPresenter.getShopRecordBody().getStarts() != null) {
            outState.putInt(STARS_COUNT, mPresenter.getShopRecordBody().getStarts());
        }
        outState.putInt(NOTE_COUNT, mPresenter.getNoteCount());
        outState.putIntegerArrayList(REMOVED_PHOTO_IDS, new ArrayList<>(mPresenter.getRemovedPhotoIds()));
        // The type's raw int is stored so restore can look it up again with getByRawValue.
        outState.putInt(TYPE, mPresenter.getEditType().getRawValue());
        // In the plain types, only a chosen shop id and its name are saved. In the custom types,
        // the typed name and address are saved when they are not empty.
        switch (mPresenter.getEditType()) {
            case create:
            case edit:
                if (mPresenter.getShopRecordBody().getShopId().isPresent()) {
                    outState.putInt(SHOP_ID, mPresenter.getShopRecordBody().getShopId().get());
                    outState.putString(SHOP_NAME, mPresenter.getShopName());
                }
                break;
            case createWithCustomShop:
                if (!mCustomShopName.getText().toString().isEmpty()) {
                    outState.putString(SHOP_NAME, mCustomShopName.getText().toString());
                }
                if (!mCustomShopAddress.getText().toString().isEmpty()) {
                    outState.putString(SHOP_ADDRESS, mCustomShopAddress.getText().toString());
                }
            case editWithCustomShop:
                if (mPresenter.getShopRecordBody().getShopId().isPresent()) {
                    outState.putInt(SHOP_ID, mPresenter.getShopRecordBody().getShopId().get());
                    outState.putString(SHOP_NAME, mPresenter.getShopName());
                    if (mPresenter.getShopRecordBody().getShop().isPresent()) {
                        outState.putString(SHOP_ADDRESS,
                                mPresenter.getShopRecordBody().getShop().get().getAddress());
                    }
                }
                break;
        }
    }

    /**
     * Only looks up views. Listeners, state and meal rows are set up in onViewCreated, once the
     * presenter has started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.edit_shop_record_frag, container, false);
        mChooseShopLayout = view.findViewById(R.id.choose_shop_layout);
        mCustomShopLayout = view.findViewById(R.id.custom_shop_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mErrorShopText = (TextView) view.findViewById(R.id.shop_error_text);
        mErrorRatingText = (TextView) view.findViewById(R.id.rating_error_text);
        mErrorReviewText = (TextView) view.findViewById(R.id.review_error_text);
        mErrorMealText = (TextView) view.findViewById(R.id.meal_error_text);
        mErrorCustomShopNameText = (TextView) view.findViewById(R.id.custom_shop_name_error_text);
        mShopNameText = (TextView) view.findViewById(R.id.choose_shop_name);
        mReviewCountText = (TextView) view.findViewById(R.id.review_text_count);
        // The chooser button and mChooseShopLayout are the same view, so its clicks arrive in
        // onClick as R.id.choose_shop_layout.
        mChooseShopBtn = (LinearLayout) view.findViewById(R.id.choose_shop_layout);
        mMealsLayout = (LinearLayout) view.findViewById(R.id.edit_meal_layout);
        mReviewEditText = (EditText) view.findViewById(R.id.review_edit_text);
        mSubmitBtn = (Button) view.findViewById(R.id.submit_btn);
        mAddMealBtn = (ImageView) view.findViewById(R.id.add_meal_btn);
        mCustomShopName = (EditText) view.findViewById(R.id.custom_shop_name);
        mCustomShopAddress = (EditText) view.findViewById(R.id.custom_shop_address);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mStar1 = (ImageView) view.findViewById(R.id.star1);
        mStar2 = (ImageView) view.findViewById(R.id.star2);
        mStar3 = (ImageView) view.findViewById(R.id.star3);
        mStar4 = (ImageView) view.findViewById(R.id.star4);
        mStar5 = (ImageView) view.findViewById(R.id.star5);
        mStars = new ImageView[]{
                mStar1,
                mStar2,
                mStar3,
                mStar4,
                mStar5
        };
        mPlaceBtn = (ImageButton) view.findViewById(R.id.place_btn);
        mSearchBtn = (ImageButton) view.findViewById(R.id.search_btn);
        return view;
    }

    /**
     * Runs one of two setup paths, restore from saved state or first start from the factory
     * fields, then wires the shared photo grid, stars and listeners. The presenter is started
     * first because both paths call into it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPresenter.start();
        initialToolbar();
        // Restore path. Fields set by the factories are gone after recreation, so only the bundle
        // and the RECORD_ID argument are read.
        if (savedInstanceState != null) {
            // Photos go back into the presenter before createRecyclerView below builds the adapter
            // from them.
            mPresenter.setPickPhotos(savedInstanceState.<ShopRecordPhoto>getParcelableArrayList(PHOTOS));
            mRecordId = getArguments().getInt(RECORD_ID);
            // The record id is 0 when the fragment was not built for an existing record. The saved
            // removed-photo ids go back to the presenter together with it.
            mPresenter.restoreEdit(mRecordId, savedInstanceState.getIntegerArrayList(REMOVED_PHOTO_IDS));
            // -1 is the fallback when no type was saved. The presenter's type changes only when
            // the stored value maps to a type.
            mType = EditShopRecordType.getByRawValue(savedInstanceState.getInt(TYPE, -1));
            if (mType != null) {
                mPresenter.setEditType(mType);
                switchType();
            }
            switch (mPresenter.getEditType()) {
                case create:
                case edit:
                    // -1 means no shop was chosen. Otherwise the presenter gets the name and id
                    // back, and the chooser label shows the name again.
                    if (savedInstanceState.getInt(SHOP_ID, -1) != -1) {
                        mPresenter.enterShop(savedInstanceState.getString(SHOP_NAME),
                                savedInstanceState.getInt(SHOP_ID));
                        mShopNameText.setText(savedInstanceState.getString(SHOP_NAME));
                    }
                    break;
                // editWithCustomShop restores the shop id, then falls through to refill the custom
                // name and address fields like createWithCustomShop.
                case editWithCustomShop:
                    if (savedInstanceState.getInt(SHOP_ID, -1) != -1) {
                        mPresenter.getShopRecordBody().setShopId(savedInstanceState.getInt(SHOP_ID));
                    }
                case createWithCustomShop:
                    if (savedInstanceState.getString(SHOP_NAME) != null) {
                        mCustomShopName.setText(savedInstanceState.getString(SHOP_NAME));
                    }
                    if (savedInstanceState.getString(SHOP_ADDRESS) != null) {
                        mCustomShopAddress.setText(savedInstanceState.getString(SHOP_ADDRESS));
                    }
                    break;
            }
            // Turns the saved count into the zero-based index that star taps pass. For example, a
            // count of 3 becomes selectedStars(2).
            if (savedInstanceState.getInt(STARS_COUNT, -1) != -1) {
                int starPosition = savedInstanceState.getInt(STARS_COUNT) - 1;
                mPresenter.selectedStars(starPosition);
            }
            ArrayList<String> mealNames = savedInstanceState.getStringArrayList(MEAL_NAMES);
            ArrayList<String> mealPrices = savedInstanceState.getStringArrayList(MEAL_PRICES);
            // The row text lists are preferred because they hold every row as typed, including
            // rows the presenter rejected. Both lists are written together, so the same index i
            // pairs a name with its price.
            if (mealNames != null && mealPrices != null && !mealNames.isEmpty()) {
                for (int i = 0; i < mealNames.size(); i++) {
                    addMeal();
                    SparseArray<View> meal = mMeals.get(mMeals.size() - 1);
                    ((EditText) meal.get(mealNameId)).setText(mealNames.get(i));
                    ((EditText) meal.get(mealPriceId)).setText(mealPrices.get(i));
                }
            } else if (savedInstanceState.<Meal>getParcelableArrayList(MEALS) != null) {
                // Used when the row text lists are missing or empty: one row is built per saved
                // Meal and filled from it.
                updateMeals(savedInstanceState.<Meal>getParcelableArrayList(MEALS));
            } else {
                // Nothing to restore, so one empty meal row is shown.
                addMeal();
            }
        } else {
            // First-start path, checked in order: record id, then shop, then photos, then the
            // taken-photo flag. Only the first match applies. The record path adds no empty meal
            // row here; the loaded record's meals arrive through updateMeals.
            if (getArguments().getInt(RECORD_ID) != 0) {
                mRecordId = getArguments().getInt(RECORD_ID);
                mPresenter.loadRecord(mRecordId);
            } else if (mShop != null) {
                // A pending shop is treated as a custom shop, so its name and address go into the
                // custom fields. Any other shop is entered as a chosen shop with its id.
                if (mShop.isPending()) {
                    mType = EditShopRecordType.createWithCustomShop;
                    mPresenter.enterCustomShop(mShop.getName(), mShop.getAddress());
                } else {
                    mType = EditShopRecordType.create;
                    mPresenter.enterShop(mShop.getName(), mShop.getId());
                }
                addMeal();
            } else if (mPhotos != null) {
                List<ShopRecordPhoto> shopRecordPhotos = new ArrayList<>();
                for (CheckPhoto photo : mPhotos) {
                    shopRecordPhotos.add(new ShopRecordPhoto(ShopRecordPhoto.ShopRecordPhotoType.local, null,
                            photo));
                }
                mPresenter.setPickPhotos(shopRecordPhotos);
                addMeal();
            } else if (mAppendTakenPhoto) {
                switch (PermissionChecker.readPermission(getContext())) {
                    case allow:
                        appendLastLocalPhoto();
                        break;
                    case denied:
                        ((BaseActivity) getActivity()).requestReadPermission(this);
                        break;
                }
                addMeal();
            } else {
                addMeal();
            }
            // A null mType leaves the presenter's own default type. switchType then shows the
            // panel for whichever type the presenter holds.
            if (mType != null) {
                mPresenter.setEditType(mType);
            }
            switchType();
        }
        // Shared by both paths. The adapter reads the presenter's pick photos list, so it is built
        // only after that list was set above.
        createRecyclerView();
        setupStarsView();
        mChooseShopBtn.setOnClickListener(this);
        mAddMealBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mPlaceBtn.setOnClickListener(this);
        // Each edit hides the note error and passes the new length to the presenter, which answers
        // through updateNoteCount and showNoteCountError.
        mReviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                EditShopRecordFragment.this.showNoteError(false);
                mPresenter.handleNoteCount(editable.length());
            }
        });

        // Typing a custom shop name clears its error message at once.
        mCustomShopName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showCustomShopNameError(false);
            }
        });
    }

    /**
     * The navigation button asks before discarding; only the dialog's positive button finishes the
     * host activity.
     */
    private void initialToolbar() {
        mToolbar.setNavigationContentDescription("取消");
        mToolbar.setNavigationIcon(R.drawable.ic_cancel);
        mToolbar.setTitle(R.string.records);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.discardEditingDialog(getContext())
                        .getBuilder()
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Unregisters from the event bus before the presenter is destroyed, so no late event reaches a
     * dead presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventService.getInstance().unregister(this);
        mPresenter.destroy();
    }

    /**
     * Sent by the shop picker. It takes the chosen shop, switches to the plain (non-custom) variant
     * of the current type, so an edit stays an edit, and pops back to this page.
     */
    @Subscribe
    public void selectedShop(ShopSelectedEvent event) {
        mPresenter.enterShop(event.getShop().getName(), event.getShop().getId());
        mPresenter.setEditType(isEditing() ? EditShopRecordType.edit : EditShopRecordType.create);
        switchType();
        popOutToThisPage();
        showShopError(false);
    }

    /**
     * Sent when the user chooses to add a new shop. The panels are swapped here directly, and the
     * type moves to the custom variant of create or edit.
     */
    @Subscribe
    public void createNewShop(CreateNewShopEvent event) {
        mChooseShopLayout.setVisibility(View.GONE);
        mCustomShopLayout.setVisibility(View.VISIBLE);
        mPresenter.setEditType(isEditing() ? EditShopRecordType.editWithCustomShop : EditShopRecordType.createWithCustomShop);
        popOutToThisPage();
    }

    /**
     * True for both edit variants. Used to keep create or edit when the shop panel changes.
     */
    private boolean isEditing() {
        return mPresenter.getEditType() == EditShopRecordType.edit
                || mPresenter.getEditType() == EditShopRecordType.editWithCustomShop;
    }

    /**
     * The gallery's selection is wrapped as local photos and replaces the presenter's pick list.
     * The grid is then redrawn.
     */
    @Subscribe
    public void selectedPhotos(PhotosSelectedEvent event) {
        List<ShopRecordPhoto> shopRecordPhotos = new ArrayList<>();
        for (CheckPhoto photo : event.getPhotos()) {
            shopRecordPhotos.add(new ShopRecordPhoto(ShopRecordPhoto.ShopRecordPhotoType.local, null, photo));
        }
        mPresenter.setPickPhotos(shopRecordPhotos);
        mAdapter.notifyDataSetChanged();
        popOutToThisPage();
    }

    /**
     * Fills the custom address field with the address from the location picker.
     */
    @Subscribe
    public void onPickCustomShopAddress(PickAddressEvent event) {
        mCustomShopAddress.setText(event.getAddress());
        popOutToThisPage();
    }

    /**
     * Photos are shown in a grid of four columns.
     */
    private void createRecyclerView() {
        createAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * popBackStack is asynchronous, so the count stays the same through the loop. One pop is
     * queued per back-stack entry, which clears every picker screen pushed above this one.
     */
    private void popOutToThisPage() {
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() >= 1) {
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                manager.popBackStack();
            }
        }
    }

    /**
     * The adapter shares the presenter's photo list, so each presenter change is shown through
     * notifyDataSetChanged calls in this class.
     */
    private void createAdapter() {
        mAdapter = new EditRecordPhotosAdapter(getContext(), mPresenter.getPickPhotos(), false);
        // The new-photo cell opens a two-item choice. Item order must match the positions handled
        // in dialogCallback: 0 takes a photo, 1 picks from the gallery.
        mAdapter.setOnNewPhotoClick(new EditRecordPhotosAdapter.OnNewPhotoClick() {
            @Override
            public void onClick() {
                new MaterialDialog.Builder(getContext())
                        .items(mResourcesService.getString(R.string.take_photo),
                                mResourcesService.getString(R.string.pick_photo))
                        .itemsCallback(dialogCallback)
                        .show();
            }
        });
        // Deleting passes the grid position and the photo to the presenter. The presenter answers
        // through onDeletePhoto or updatePhotos to redraw.
        mAdapter.setOnItemChildClickListener(R.id.photo_delete, new OnItemChildClickListener<ShopRecordPhoto>
                () {
            @Override
            public void onItemChildClick(View view, ShopRecordPhoto data, int position) {
                mPresenter.removePhoto(position, data);
            }
        });
    }

    /**
     * create and edit show the shop chooser; the two custom types show the name and address
     * fields. Only visibility changes here.
     */
    private void switchType() {
        switch (mPresenter.getEditType()) {
            case create:
            case edit:
                mChooseShopLayout.setVisibility(View.VISIBLE);
                mCustomShopLayout.setVisibility(View.GONE);
                break;
            case createWithCustomShop:
            case editWithCustomShop:
                mChooseShopLayout.setVisibility(View.GONE);
                mCustomShopLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Maps a raw value to its type. The Type factory calls it before onCreate, so it touches
     * nothing but the field.
     */
    private void setType(int type) {
        mType = EditShopRecordType.getByRawValue(type);
    }

    private void setShop(Shop shop) {
        mShop = shop;
    }

    /**
     * Each star passes its own index, 0 to 4, so tapping the third star sends position 2. The tap
     * also hides the rating error.
     */
    private void setupStarsView() {
        for (int i = 0; i < mStars.length; i++) {
            final int position = i;
            mStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditShopRecordFragment.this.showStarsError(false);
                    mPresenter.selectedStars(position);
                }
            });
        }
    }

    private void setPickPhotos(List<CheckPhoto> photos) {
        mPhotos = photos;
    }

    /**
     * Before onCreate (mPresenter still null), only the flag is stored and onViewCreated acts on
     * it. Afterwards, the photo is appended at once when read permission allows; otherwise
     * permission is requested.
     */
    public void appendTakenPhotoFromLocal(boolean append) {
        mAppendTakenPhoto = append;
        if (mPresenter != null) {
            switch (PermissionChecker.readPermission(getContext())) {
                case allow:
                    appendLastLocalPhoto();
                    mAdapter.notifyDataSetChanged();
                    break;
                case denied:
                    ((BaseActivity) getActivity()).requestReadPermission(this);
                    break;
            }
        }
    }

    /**
     * Wraps the given URI as one local photo, marked with the takenPhoto type when handed to the
     * presenter, then redraws the grid.
     */
    public void appendTakenPhotoFromLocal(boolean append, Uri photoUri) {
        mAppendTakenPhoto = append;
        List<ShopRecordPhoto> shopRecordPhotos = new ArrayList<>();
        shopRecordPhotos.add(new ShopRecordPhoto(ShopRecordPhoto.ShopRecordPhotoType.local, null,
                new CheckPhoto(true, photoUri)));
        mPresenter.setPickPhotos(shopRecordPhotos,
                ShopRecordPhoto.ShopRecordPhotoType.takenPhoto);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the presenter for the newest local photo and adds it with the takenPhoto type. Callers
     * redraw the grid themselves when it already exists.
     */
    private void appendLastLocalPhoto() {
        List<ShopRecordPhoto> shopRecordPhotos = new ArrayList<>();
        shopRecordPhotos.add(new ShopRecordPhoto(ShopRecordPhoto.ShopRecordPhotoType.local, null,
                mPresenter.getLastPhoto()));
        mPresenter.setPickPhotos(shopRecordPhotos,
                ShopRecordPhoto.ShopRecordPhotoType.takenPhoto);
    }

    /**
     * count is how many stars are filled. Indices up to count - 1 get the full drawable, the rest
     * the hollow one. For example, count 3 fills stars 0–2 and leaves 3 and 4 hollow; a count of 0
     * leaves all five hollow.
     */
    @Override
    public void updateStars(int count) {
        int position = count - 1;
        for (int i = 0; i < mStars.length; i++) {
            if (i <= position) {
                mStars[i].setImageDrawable(mResourcesService.getDrawable(R.drawable.star_full));
            } else {
                mStars[i].setImageDrawable(mResourcesService.getDrawable(R.drawable.star_hollow));
            }
        }
    }

    /**
     * Adds one row per meal after any rows already shown, then fills them in order through
     * restoreMeals.
     */
    @Override
    public void updateMeals(List<Meal> mealList) {
        for (int i = 0; i < mealList.size(); i++) {
            addMeal();
        }
        restoreMeals(mealList);
    }

    @Override
    public void onDeletePhoto() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showShopError(boolean shown) {
        if (shown) {
            mErrorShopText.setVisibility(View.VISIBLE);
        } else {
            mErrorShopText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCustomShopNameError(boolean shown) {
        if (shown) {
            mErrorCustomShopNameText.setVisibility(View.VISIBLE);
        } else {
            mErrorCustomShopNameText.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any open dialog so that only one MaterialDialog is kept in mMaterialDialog at a
     * time; the progress, error and complete dialogs do the same.
     */
    @Override
    public void showUnporcessableError(String title, String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), title, message);
        mMaterialDialog.show();
    }

    @Override
    public void showNoteError(boolean shown) {
        if (shown) {
            mErrorReviewText.setVisibility(View.VISIBLE);
        } else {
            mErrorReviewText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStarsError(boolean shown) {
        if (shown) {
            mErrorRatingText.setVisibility(View.VISIBLE);
        } else {
            mErrorRatingText.setVisibility(View.GONE);
        }
    }

    /**
     * When the note is over its limit, the text turns red and the submit button is greyed out and
     * made unclickable. The other branch restores the black text and the clickable send button.
     */
    @Override
    public void showNoteCountError(boolean shown) {
        if (shown) {
            mReviewEditText.setTextColor(mResourcesService.getColor(android.R.color.holo_red_dark));
            mSubmitBtn.setBackground(mResourcesService.getDrawable(R.drawable.button_unavailable));
            mSubmitBtn.setClickable(false);
        } else {
            mReviewEditText.setTextColor(mResourcesService.getColor(android.R.color.black));
            mSubmitBtn.setBackground(mResourcesService.getDrawable(R.drawable.button_send));
            mSubmitBtn.setClickable(true);
        }
    }

    @Override
    public void showMealNameError(boolean shown) {
        if (shown) {
            mErrorMealText.setText(mResourcesService.getString(R.string.no_meal_name_error));
            mErrorMealText.setVisibility(View.VISIBLE);
        } else {
            mErrorMealText.setVisibility(View.GONE);
        }
    }

    /**
     * The message reads "<meal name> : <missing price text>". Meal name and price errors share one
     * text view, so each call replaces the other's message.
     */
    @Override
    public void showMealPriceError(String mealName, boolean shown) {
        if (shown) {
            mErrorMealText.setText(mealName + " : " +
                    mResourcesService.getString(R.string.no_meal_price_error));
            mErrorMealText.setVisibility(View.VISIBLE);
        } else {
            mErrorMealText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), message);
        mMaterialDialog.show();
    }

    @Override
    public void showPostErrorDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), R.string.error_occurred, message);
        mMaterialDialog.show();
    }

    /**
     * Finishes the host activity with RESULT_OK after 2000 ms, leaving the completion dialog up
     * meanwhile. The null check covers the fragment being detached before the delay runs out.
     */
    public void navigateToMainActivity() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.dismissDialog(mMaterialDialog);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }, 2000);
    }

    /**
     * Logs an analytics event, shows the message, informs the React side and the event bus, then
     * closes the screen after the delay.
     */
    @Override
    public void onCreateRecordComplete(String message) {
        FirebaseHelper.AnalyticsLog(getContext(), "編輯評論頁面_新增評論");
        showCompleteDialog(message);
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        // When the screen was opened for a given shop, that shop's id and pending flag go into the
        // bus event and the React call. Otherwise both are sent without a shop.
        if (mShop != null) {
            if (reactContext != null) {
                RNRecordEventsManager.didCreateRecordEvent(reactContext, this.mShop);
            }
            EventService.getInstance().post(new CreateNewShopRecordEvent(mShop.getId(),
                    mShop.isPending()));
        } else {
            if (reactContext != null) {
                RNRecordEventsManager.didCreateRecordEvent(reactContext);
            }
            EventService.getInstance().post(new CreateNewShopRecordEvent());
        }
        navigateToMainActivity();
    }

    /**
     * Passes the updated record id to the React side. The bus event carries no data.
     */
    @Override
    public void onUpdateRecordComplete(String message, Integer recordId) {
        showCompleteDialog(message);
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        if (reactContext != null) {
            RNRecordEventsManager.didUpdateRecordEvent(reactContext, recordId);
        }
        EventService.getInstance().post(new UpdateShopRecordEvent());
        navigateToMainActivity();
    }

    public void showCompleteDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), null, message);
        mMaterialDialog.show();
    }

    @Override
    public void updateSelectedShop(String shopName) {
        mShopNameText.setText(shopName);
    }

    /**
     * Redraws the panels for the presenter's current type before filling the custom name and
     * address.
     */
    @Override
    public void updateCustomShop(String shopName, String shopAddress) {
        switchType();
        mCustomShopName.setText(shopName);
        mCustomShopAddress.setText(shopAddress);
    }

    /**
     * Shows the note length against a fixed 200, for example "(57/200)".
     */
    @Override
    public void updateNoteCount(int count) {
        mReviewCountText.setText("(" + count + "/200)");
    }

    @Override
    public void updateNoteText(String text) {
        mReviewEditText.setText(text);
    }

    @Override
    public void updatePhotos() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_shop_layout:
                PickShopFragment pickShopFragment = PickShopFragment.newInstance();
                popTo(pickShopFragment, this);
                break;
            case R.id.add_meal_btn:
                addMeal();
                break;
            case R.id.submit_btn:
                // The note text is copied first so validation sees the current note. The custom
                // types also copy the typed name and address before validating.
                mPresenter.enterNoteText(mReviewEditText.getText().toString());
                switch (mPresenter.getEditType()) {
                    case create:
                    case edit:
                        // The && stops early: meal rows are copied only when the record itself
                        // passes validation, and submit runs only when every meal row is accepted
                        // too.
                        if (mPresenter.validateShopRecord() && setMeals()) {
                            mPresenter.submit();
                        }
                        break;
                    case createWithCustomShop:
                    case editWithCustomShop:
                        mPresenter.enterCustomShop(mCustomShopName.getText().toString(),
                                mCustomShopAddress.getText().toString());
                        if (mPresenter.validateShopRecord() && setMeals()) {
                            mPresenter.submit();
                        }
                        break;
                }
                break;
            case R.id.place_btn:
                PickCustomShopLocationFragment pickCustomShopLocationFragment
                        = PickCustomShopLocationFragment.newInstance();
                popTo(pickCustomShopLocationFragment, this);
                break;
            case R.id.search_btn:
                PickShopFragment spickShopFragment = PickShopFragment.newInstance();
                popTo(spickShopFragment, this);
                break;
        }
    }

    /**
     * Builds one meal row in code: a delete icon beside a column holding a name field and a
     * numeric price field. The row is added to the layout and mMeals together. The views are kept
     * in the row's SparseArray, because every row uses the same ids and findViewById would return
     * only the first match.
     */
    private void addMeal() {
        final SparseArray<View> mealSubViews = new SparseArray<>();
        final LinearLayout mealLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams mealLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top margin and field padding are raw pixel values. Only the delete icon's 20 dp size is
        // converted to pixels.
        mealLayoutParams.setMargins(0, 40, 0, 0);
        mealLayout.setOrientation(LinearLayout.HORIZONTAL);
        mealLayout.setGravity(Gravity.CENTER);
        mealLayout.setLayoutParams(mealLayoutParams);
        ImageView deleteImage = new ImageView(getContext());
        deleteImage.setImageDrawable(mResourcesService.getDrawable(R.drawable.delete_white));
        LinearLayout.LayoutParams deleteImageParams = new LinearLayout.LayoutParams(
                (int) MetricUtils.convertDPtoPixel(getResources(), 20),
                (int) MetricUtils.convertDPtoPixel(getResources(), 20));
        deleteImage.setLayoutParams(deleteImageParams);
        deleteImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteImage.setId(R.id.edit_shop_meal_delete_iv);
        mealSubViews.put(R.id.edit_shop_meal_delete_iv, deleteImage);

        LinearLayout.LayoutParams submealLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        submealLayoutParams.setMargins(30, 5, 0, 5);
        submealLayoutParams.weight = 1;
        LinearLayout subMealLayout = new LinearLayout(getContext());
        subMealLayout.setOrientation(LinearLayout.VERTICAL);
        subMealLayout.setLayoutParams(submealLayoutParams);

        EditText mealName = new EditText(getContext());
        EditText mealPrice = new EditText(getContext());

        LinearLayout.LayoutParams editParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        mealName.setBackground(mResourcesService.getDrawable(R.drawable.edit_shop_edittext_background));
        mealName.setHint(mResourcesService.getString(R.string.shop_meal_name_title));
        mealName.setLayoutParams(editParams);
        mealName.setPadding(40, 30, 0, 30);
        mealName.setId(R.id.edit_shop_meal_name_et);
        mealName.setTextSize(14);
        // Saving is turned off because all rows share one id, and the framework's id-keyed state
        // restore would otherwise write one row's text into every row. Meal text survives
        // recreation through the meal text lists written in onSaveInstanceState instead.
        mealName.setSaveEnabled(false);
        mealSubViews.put(R.id.edit_shop_meal_name_et, mealName);

        mealPrice.setBackground(mResourcesService.getDrawable(R.drawable.edit_shop_edittext_background));
        mealPrice.setHint(mResourcesService.getString(R.string.shop_meal_price_title));
        mealPrice.setLayoutParams(editParams);
        mealPrice.setPadding(40, 30, 0, 30);
        mealPrice.setId(R.id.edit_shop_meal_price_et);
        mealPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        mealPrice.setTextSize(14);
        mealPrice.setSaveEnabled(false);
        mealSubViews.put(R.id.edit_shop_meal_price_et, mealPrice);

        subMealLayout.addView(mealName);
        subMealLayout.addView(mealPrice);
        mealLayout.addView(deleteImage);
        mealLayout.addView(subMealLayout);
        mMealsLayout.addView(mealLayout);
        mMeals.add(mealSubViews);

        // The listener captures this row's layout and SparseArray, so it removes exactly its own
        // row from the screen and from mMeals. Removing the last row leaves no meal rows.
        mealSubViews.get(R.id.edit_shop_meal_delete_iv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditShopRecordFragment.this.mMealsLayout.removeView(mealLayout);
                        mMeals.remove(mealSubViews);
                    }
                });
    }

    /**
     * Clears the presenter's meals and adds one per row, in screen order. It stops at the first
     * row the presenter rejects and returns false; earlier rows stay added. With no rows it
     * returns true with no meals.
     */
    private boolean setMeals() {
        boolean result = true;
        mPresenter.clearMeals();
        for (SparseArray<View> meal : mMeals) {
            LogUtils.LOGI(TAG, "set meal view name = " + meal.toString());
            String mealName = ((EditText) meal.get(mealNameId))
                    .getText().toString();
            String mealPrice = ((EditText) meal.get(mealPriceId))
                    .getText().toString();
            result = mPresenter.addMeal(mealName, mealPrice);
            if (!result) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Pairs the i-th row with the i-th meal. A null name or an absent price leaves that field as
     * it was, for example empty on a newly added row.
     */
    private void restoreMeals(List<Meal> mealList) {
        int i = 0;
        for (SparseArray<View> meal : mMeals) {
            if (mealList.get(i).getName() != null) {
                ((EditText) meal.get(mealNameId))
                        .setText(mealList.get(i).getName());
            }
            Optional<Integer> price = mealList.get(i).getPrice();
            if (price.isPresent()) {
                ((EditText) meal.get(mealPriceId))
                        .setText(String.valueOf(mealList.get(i).getPrice().get()));
            }
            i++;
        }
    }

    /**
     * Handles the choice dialog built in createAdapter. The camera branch casts the host to
     * CreateActivity, so taking a photo needs that activity as host.
     */
    private MaterialDialog.ListCallback dialogCallback = new MaterialDialog.ListCallback() {
        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int position,
                                CharSequence text) {
            switch (position) {
                case 0:
                    switch (PermissionChecker.cameraPermission(getContext())) {
                        case allow:
                            ((CreateActivity) getActivity()).dispatchTakePictureIntent();
                            break;
                        case denied:
                            ((CreateActivity) getActivity()).requestCameraPermission();
                            break;
                    }
                    break;
                case 1:
                    popToPhotosGalleryFragment();
                    break;
            }
        }
    };

    /**
     * Local photos go to the gallery as their CheckPhoto, to be shown as already picked. Photos
     * holding a remote photo are only counted, and that count is passed along with the list. For
     * example, two remote and one local photo pass one CheckPhoto and a count of 2.
     */
    private void popToPhotosGalleryFragment() {
        List<CheckPhoto> checkPhotos = new ArrayList<>();
        int remotePhotoCount = 0;
        for (ShopRecordPhoto photo : mPresenter.getPickPhotos()) {
            if (photo.getCheckPhoto() != null) {
                checkPhotos.add(photo.getCheckPhoto());
            }
            if (photo.getPhoto() != null) {
                remotePhotoCount++;
            }
        }
        PickPhotosFragment pickPhotosFragment = PickPhotosFragment.newInstance(checkPhotos, remotePhotoCount);
        popTo(pickPhotosFragment, this);
    }

    /**
     * Called after the read-permission request is granted. It appends the newest local photo and
     * redraws the grid.
     */
    @Override
    public void onReadExternalStorageGranted() {
        appendLastLocalPhoto();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When the system will not show a rationale, a dialog offers to open the app's system
     * settings. Otherwise the host activity is finished.
     */
    @Override
    public void onReadExternalStorageDenied() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE
        )) {
            UiUtils.dismissDialog(mMaterialDialog);
            this.mMaterialDialog = UiUtils.photosRequestDialog(getContext())
                    .getBuilder()
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(
                                @NonNull MaterialDialog dialog,
                                @NonNull DialogAction which
                        ) {
                            ActivityUtils.gotoGuluSystemSetting(
                                    EditShopRecordFragment.this
                            );
                        }
                    })
                    .show();
        } else {
            this.getActivity().finish();
        }
    }

    /**
     * For request code 1111 only, read permission is checked again: allowed appends the newest
     * photo, denied asks once more.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            switch (PermissionChecker.readPermission(getContext())) {
                case allow:
                    appendLastLocalPhoto();
                    mAdapter.notifyDataSetChanged();
                    break;
                case denied:
                    ((BaseActivity) getActivity()).requestReadPermission(this);
                    break;
            }
        }
    }
}
