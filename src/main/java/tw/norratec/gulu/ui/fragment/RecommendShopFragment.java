/*
 * Shows the recommendation screen's place, radius, category and price filters plus a go button and
 * a help button, and hands every user action to a RecommendShopPresenter. The presenter decides
 * what to show and calls back through the IRecommendShopView methods here: list dialogs, text
 * updates, the locating spinner, toasts and navigation. The presenter is created in onCreate but
 * started only in onViewCreated, after onCreateView has bound every view field, so its callbacks
 * find the widgets in place. Category picks come back through a listener, list dialog picks
 * through a dialog callback, and "go" launches RecommendActivity with the current filter as a
 * bundle.
 */
package tw.norratec.gulu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.IRecommendShopView;
import tw.norratec.gulu.enums.FilterType;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.model.RecommendShopFilter;
import tw.norratec.gulu.presenter.RecommendShopPresenter;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.ToastUtils;
import tw.norratec.gulu.util.UiUtils;

public class RecommendShopFragment extends BaseFragment implements IRecommendShopView {

    /**
     * Log tag built from the class, used by the place-result log line below.
     */
    private static final String TAG = LogUtils.makeLogTag(RecommendShopFragment.class);

    private ImageButton mPlaceFilterbtn;
    private ImageButton mRadiusFilterbtn;
    private ImageButton mCategoryFilterbtn;
    private ImageButton mPriceRangeFilterbtn;
    private ImageButton mGobtn;
    private ImageButton mQuestionbtn;

    private TextView mPlaceTextView;
    private TextView mRadiusTextView;
    private TextView mCategoryTextView;
    private TextView mPriceRangeTextView;

    private ProgressBar mPlaceProgress;

    /**
     * Holds the filter state, such as the selected category id read in popToCategoryList; it must
     * exist before any listener below fires.
     */
    private RecommendShopPresenter mRecommendShopPresenter;

    /**
     * Passed to FilterCategoryFragment in popToCategoryList; it forwards a category id, whereas
     * popFilterDialog forwards a list position, and the FilterType tells the presenter which one
     * it got.
     */
    private FilterCategoryFragment.OnSelectedListener mOnSelectedListener = new FilterCategoryFragment.OnSelectedListener() {
        @Override
        public void selectedCategory(int categoryId) {
            mRecommendShopPresenter.selectedFilter(categoryId, FilterType.category);
        }
    };

    /**
     * One listener serves all six buttons and dispatches on view id; only the four filter buttons
     * log an analytics event before delegating.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.place_filter_btn:
                    FirebaseHelper.AnalyticsLog(getActivity(), "點擊地點篩選器");
                    mRecommendShopPresenter.performPlaceFilter();
                    break;
                case R.id.radius_filter_btn:
                    FirebaseHelper.AnalyticsLog(getActivity(), "點擊範圍篩選器");
                    mRecommendShopPresenter.performRadiusFilter();
                    break;
                case R.id.category_filter_btn:
                    FirebaseHelper.AnalyticsLog(getActivity(), "點擊分類篩選器");
                    mRecommendShopPresenter.performCategoryFilter();
                    break;
                case R.id.price_range_btn:
                    FirebaseHelper.AnalyticsLog(getActivity(), "點擊價位篩選器");
                    mRecommendShopPresenter.performPriceFilter();
                    break;
                case R.id.go_btn:
                    mRecommendShopPresenter.goSuggestion();
                    break;
                case R.id.question_btn:
                    // The guide is shown without asking the presenter; the presenter hears of it
                    // only when the user confirms, in showRecommendGuide.
                    showRecommendGuide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes no parameters, so the arguments bundle stays empty.
     */
    public static RecommendShopFragment newInstance() {
        Bundle args = new Bundle();

        RecommendShopFragment fragment = new RecommendShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the presenter must not touch the view fields until start is
        // called.
        mRecommendShopPresenter = new RecommendShopPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.recommend_shop_frag, container, false);
        mPlaceFilterbtn = (ImageButton) rootView.findViewById(R.id.place_filter_btn);
        mRadiusFilterbtn = (ImageButton) rootView.findViewById(R.id.radius_filter_btn);
        mCategoryFilterbtn = (ImageButton) rootView.findViewById(R.id.category_filter_btn);
        mPriceRangeFilterbtn = (ImageButton) rootView.findViewById(R.id.price_range_btn);
        mGobtn = (ImageButton) rootView.findViewById(R.id.go_btn);

        mPlaceTextView = (TextView) rootView.findViewById(R.id.place_filter_place_text);
        mRadiusTextView = (TextView) rootView.findViewById(R.id.place_filter_radius_text);
        mCategoryTextView = (TextView) rootView.findViewById(R.id.category_filter_text);
        mPriceRangeTextView = (TextView) rootView.findViewById(R.id.price_range_text);

        mPlaceProgress = (ProgressBar) rootView.findViewById(R.id.place_locating_progress);

        mQuestionbtn = (ImageButton) rootView.findViewById(R.id.question_btn);

        mPlaceFilterbtn.setOnClickListener(mOnClickListener);
        mCategoryFilterbtn.setOnClickListener(mOnClickListener);
        mPriceRangeFilterbtn.setOnClickListener(mOnClickListener);
        mRadiusFilterbtn.setOnClickListener(mOnClickListener);
        mGobtn.setOnClickListener(mOnClickListener);
        mQuestionbtn.setOnClickListener(mOnClickListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only here, after onCreateView has assigned every widget, so presenter callbacks
        // such as updatePlaceText do not hit null fields.
        mRecommendShopPresenter.start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only on hide/show transitions, not on the first add, so the guide check and reload
        // cover returning to this screen; the first load comes from start.
        if (!hidden) {
            FirebaseHelper.AnalyticsLog(getContext(), "推薦頁面");
            mRecommendShopPresenter.checkGuide();
            mRecommendShopPresenter.reloadData();
        }
    }

    @Override
    public void popFilterDialog(String title, String[] items, String cancelText, final FilterType
            type) {
        // The cancel text becomes the negative button, and picking an item both closes the list
        // and reports it.
        new MaterialDialog.Builder(getContext()).title(title).items(items).negativeText
                (cancelText).itemsCallback
                (new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The zero-based position is passed rather than the text, so the presenter
                        // must map it against the same order in which it built the items array.
                        mRecommendShopPresenter.selectedFilter(which, type);
                    }
                }).show();
    }

    @Override
    public void popToPlaceList() {
        FilterPlaceFragment filterPlaceFragment = FilterPlaceFragment.newInstance(0);
        popTo(filterPlaceFragment, this);
    }

    @Override
    public void popToCategoryList(List<Category> categories) {
        // The current category id is passed so the list can start from the existing choice, and
        // the listener is set before the fragment is shown so a pick reaches the presenter.
        FilterCategoryFragment filterCategoryFragment = FilterCategoryFragment.newInstance
                (categories, mRecommendShopPresenter.getSelectedCategoryId());
        filterCategoryFragment.setOnSelectedListener(mOnSelectedListener);
        popTo(filterCategoryFragment, this);
    }

    @Override
    public void updatePlaceText(CharSequence result) {
        // After showLocatingProgress has shown the spinner and hidden the place text, the next
        // result reverses that and also makes the radius text visible; later calls only replace
        // the text.
        if (mPlaceProgress.getVisibility() == View.VISIBLE) {
            mPlaceProgress.setVisibility(View.GONE);
            mPlaceTextView.setVisibility(View.VISIBLE);
            mRadiusTextView.setVisibility(View.VISIBLE);
        }
        mPlaceTextView.setText(result);
        LogUtils.LOGI(TAG, "result = " + result);
    }

    @Override
    public void updateRadiusText(CharSequence result) {
        mRadiusTextView.setText(result);
    }

    @Override
    public void updateCategoryText(CharSequence result) {
        mCategoryTextView.setText(result);
    }

    @Override
    public void updatePriceRangeText(CharSequence result) {
        mPriceRangeTextView.setText(result);
    }

    @Override
    public void showLocatingProgress() {
        // Only the place text is hidden; the radius text keeps its current visibility.
        mPlaceProgress.setVisibility(View.VISIBLE);
        mPlaceTextView.setVisibility(View.GONE);
    }

    @Override
    public void showNeedLocationToast(String message) {
        ToastUtils.getInstance(getContext()).show(message);
    }

    @Override
    public void popToRecommendResult(RecommendShopFilter filter) {

        Bundle bundle = new Bundle();
        // The filter is nested under a Configs key so the receiving activity gets it as one
        // bundle.
        bundle.putBundle(Configs.BUNDLE_KEY_FILTER, filter.toBundle());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The request goes through the host activity, so the result is delivered to that
        // activity's onActivityResult rather than this fragment's.
        intent.setClass(getContext(), RecommendActivity.class);
        // Request code for the recommendation result activity
        getActivity().startActivityForResult(intent, 7777);
    }

    @Override
    public void showRecommendGuide() {
        // The shared guide dialog's builder gets a positive callback, and only that button calls
        // confirmGuide; closing the dialog any other way reports nothing.
        UiUtils.recommendGuideDialog(getContext()).getBuilder().onPositive(new
                  MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mRecommendShopPresenter.confirmGuide();
            }
        }).show();
    }
}
