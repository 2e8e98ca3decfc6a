package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.ShopInfoOpeningTimeAdapter;
import tw.norratec.gulu.model.OpeningTime;

/**
 * A shop's opening hours as RNShopManager.showOpeningHours builds them: weekday headings, their
 * time ranges and an optional note, in list order.
 */
public class ShopOpeningTimeFragment extends BaseFragment {
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    /**
     * OpeningTime is not Parcelable, so the rows are kept in the instance rather than in the
     * arguments.
     */
    private List<OpeningTime> mOpeningTimes = new ArrayList<>();

    public static ShopOpeningTimeFragment newInstance(List<OpeningTime> openingTimes) {
        Bundle args = new Bundle();
        ShopOpeningTimeFragment fragment = new ShopOpeningTimeFragment();
        fragment.setArguments(args);
        fragment.mOpeningTimes = openingTimes;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_opening_time_frag, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // All rows are given at once, so there is no paging.
        mRecyclerView.setAdapter(new ShopInfoOpeningTimeAdapter(getContext(), mOpeningTimes, false));
    }

    private void initialToolbar() {
        mToolbar.setTitle(R.string.shop_opening_hours);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }
}
