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

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.ShopReportHelper;

/**
 * Builds report input rows at runtime inside reports_layout. The type travels as its enum name and
 * is parsed with valueOf, which throws for a name it does not know.
 */
public class ShopReportFragment extends BaseFragment {
  private static final String REPORT_TYPE = "report_type";

  private LinearLayout mReportsLinearLayout;
  private SparseArray<View> mReportViews;

  public static ShopReportFragment newInstance(ShopReportHelper.ShopReportType type) {
    Bundle args = new Bundle();
    ShopReportFragment fragment = new ShopReportFragment();
    args.putString(REPORT_TYPE, type.name());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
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
    // The first row never has a delete button.
    addNewShopReport(type, false);
  }

  private void addNewShopReport(ShopReportHelper.ShopReportType type, boolean showDeleteButton) {
    // Only NAME adds a row. Any other type leaves the layout empty.
    switch (type) {
      case NAME:
        addShopReportLayout(ResourcesService.getInstance(getContext()).getString(R.string.shop_name),
            ResourcesService.getInstance(getContext()).getString(R.string.shop_name_placeholder),
            showDeleteButton);
        break;
    }
  }

  private void addShopReportLayout(String reportTitle, String hint, boolean showDeleteButton) {
    LinearLayout linearLayout = new LinearLayout(getContext());
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setGravity(Gravity.CENTER);

    // One params object is shared by the label and the input. Both get weight 1, and the margins
    // are raw pixels, not dp.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.weight = 1.0f;
    params.gravity = Gravity.CENTER;
    params.setMargins(30, 30, 30, 30);

    TextView textView = new TextView(getContext());
    textView.setTextSize(20F);
    textView.setLayoutParams(params);

    // Created for every row but added only when showDeleteButton is true.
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
  }
}
