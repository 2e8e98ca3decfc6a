/*
 * Shows the PopularShops React Native screen under a toolbar whose back icon pops the fragment
 * back stack. It supplies only a layout and a module name to the base class and subscribes to no
 * events.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.norratec.gulu.R;

public class PopularShopsFragment extends BaseReacNativeFragment {
    private Toolbar mToolbar;
    public static PopularShopsFragment newInstance() {
        Bundle args = new Bundle();
        PopularShopsFragment fragment = new PopularShopsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popular_shops_frag;
    }

    @Override
    protected String getModuleName() {
        return "PopularShops";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Looked up right after the base class builds the view. initialToolbar, called from
        // onViewCreated, then configures it, so the layout must contain R.id.toolbar.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
    }

    private void initialToolbar() {
        mToolbar.setTitle(R.string.popular_shops);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack queues the pop to run asynchronously rather than at once.
                getFragmentManager().popBackStack();
            }
        });

    }
}
