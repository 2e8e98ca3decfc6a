/*
 * Shows a form for reporting one problem type about a shop and posts it as JSON. onViewCreated
 * rebuilds the report type from its stored name and adds at most one input row (none for CLOSED).
 * The submit button sends the shop id, pending flag, type name and typed text while a progress
 * dialog shows. On success it shows a confirmation and pops the fragment; on failure it swaps in
 * an error dialog. onDestroy cancels pending requests and dismisses whichever dialog
 * mMaterialDialog holds.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.reports.ReportApi;
import tw.norratec.gulu.api.reports.ReportApiService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.ShopReportHelper;
import tw.norratec.gulu.util.UiUtils;

public class ShopReportFragment extends BaseFragment {
  private static final String REPORT_TYPE = "report_type";
  private static final String SHOP_ID = "shop_id";
  private static final String IS_PENDING = "is_pending";

  private LinearLayout mReportsLinearLayout;
  private SparseArray<View> mReportViews;
  private EditText mReportInput;
  private MaterialDialog mMaterialDialog;
  private ReportApiService mApiService;

  /**
   * Stores the enum's name, which onViewCreated turns back with valueOf, so the stored string must
   * be an exact constant name. Without the shop overload, sendReport reads the Bundle defaults:
   * shop id 0 and pending false.
   */
  public static ShopReportFragment newInstance(ShopReportHelper.ShopReportType type) {
    Bundle args = new Bundle();
    ShopReportFragment fragment = new ShopReportFragment();
    args.putString(REPORT_TYPE, type.name());
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The report of one shop, as RNShopManager.reportShop opens it.
   */
  public static ShopReportFragment newInstance(int shopId, boolean isPending, ShopReportHelper.ShopReportType type) {
    // Adds the shop fields to the Bundle that the single-type factory already set.
    ShopReportFragment fragment = newInstance(type);
    fragment.getArguments().putInt(SHOP_ID, shopId);
    fragment.getArguments().putBoolean(IS_PENDING, isPending);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mApiService = new ReportApiService(getContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels in-flight report calls and dismisses whichever dialog mMaterialDialog holds when the
    // fragment is destroyed.
    mApiService.cancelAllRequests();
    UiUtils.dismissDialog(mMaterialDialog);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.shop_report_frag, container, false);
    mReportsLinearLayout = (LinearLayout) view.findViewById(R.id.reports_layout);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ShopReportHelper.ShopReportType type = ShopReportHelper.ShopReportType.valueOf(getArguments().getString(REPORT_TYPE));
    addNewShopReport(type, false);
    view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendReport();
      }
    });
  }

  /**
   * POST /reports with the shop, the type's name and what was typed (empty for CLOSED).
   */
  private void sendReport() {
    JsonObject report = new JsonObject();
    report.addProperty("shop_id", getArguments().getInt(SHOP_ID));
    report.addProperty("is_pending", getArguments().getBoolean(IS_PENDING));
    report.addProperty("type", getArguments().getString(REPORT_TYPE));
    report.addProperty("content", mReportInput == null ? "" : mReportInput.getText().toString());
    RequestBody body = RequestBody.create(MediaType.parse("application/json"), report.toString());
    // Any earlier dialog is dismissed first, so that mMaterialDialog only ever refers to the one
    // now showing.
    UiUtils.dismissDialog(mMaterialDialog);
    mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), ResourcesService.getInstance(getContext()).getString(R.string.please_wait));
    mMaterialDialog.show();
    mApiService.postReport(mApiService.create(ReportApi.class).postReport(body), new CallBack<String>() {
      @Override
      public void onSuccess(@Nullable String response) {
        UiUtils.dismissDialog(mMaterialDialog);
        UiUtils.materialDialog(getContext(), null, ResourcesService.getInstance(getContext()).getString(R.string.report_sent)).show();
        getFragmentManager().popBackStack();
      }

      @Override
      public void onFailure(@Nullable String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        // The error dialog replaces the reference, so onDestroy or the next submit can dismiss it.
        mMaterialDialog = UiUtils.materialDialog(getContext(), R.string.error_occurred, message);
        mMaterialDialog.show();
      }
    });
  }

  private void addNewShopReport(ShopReportHelper.ShopReportType type, boolean showDeleteButton) {
    // CLOSED needs no input; every other type gets a row titled as in the report menus.
    switch (type) {
      case CLOSED:
        break;
      case NAME:
        addShopReportLayout(ResourcesService.getInstance(getContext()).getString(R.string.shop_name),
            ResourcesService.getInstance(getContext()).getString(R.string.shop_name_placeholder),
            showDeleteButton);
        break;
      default:
        addShopReportLayout(ResourcesService.getInstance(getContext()).getString(ShopReportHelper.getTitleId(type)),
            "", showDeleteButton);
        break;
    }
  }

  private void addShopReportLayout(String reportTitle, String hint, boolean showDeleteButton) {
    LinearLayout linearLayout = new LinearLayout(getContext());
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setGravity(Gravity.CENTER);

    // One params object is shared by the title and the input; both have weight 1, so they split
    // the row width evenly with 30-pixel margins.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.weight = 1.0f;
    params.gravity = Gravity.CENTER;
    params.setMargins(30, 30, 30, 30);

    TextView textView = new TextView(getContext());
    textView.setTextSize(20F);
    textView.setLayoutParams(params);

    // The button is created for every row but added only when showDeleteButton is set, and it has
    // no click handler.
    Button button = new Button(getContext());
    EditText editText = new EditText(getContext());
    editText.setLayoutParams(params);

    textView.setText(reportTitle);
    editText.setHint(hint);

    linearLayout.addView(textView);
    linearLayout.addView(editText);
    if (showDeleteButton) {
      linearLayout.addView(button);
    }
    mReportsLinearLayout.addView(linearLayout);
    // Only the most recently added input is kept, and that is the text sendReport posts.
    mReportInput = editText;
  }
}
