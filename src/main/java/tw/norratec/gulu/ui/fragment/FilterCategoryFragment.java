/*
 * Shows a list of categories for a filter and lets the user pick one with a single tap. The
 * category list is passed in through a setter, and the selected id goes into the arguments. Both
 * are written to the saved state and restored from it in onCreate, which overrides the arguments.
 * A tap reports the row position to an optional OnSelectedListener and then pops this fragment
 * straight off the back stack. The toolbar is set as the activity's support action bar with the Up
 * arrow shown.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.FilterCategoryAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemClickListener;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.viewholder.ViewHolder;

public class FilterCategoryFragment extends BaseFragment {
    private static final String DATA = "save_data";
    private static final String SELECTED_ID = "selected_id";
    private RecyclerView mRecyclerView;
    private FilterCategoryAdapter mAdapter;
    private Toolbar mToolbar;
    private List<Category> mCategories;
    private int mSelectedId;
    private OnSelectedListener mSelectedListener;

    public static FilterCategoryFragment newInstance(List<Category> categories, int selectedId) {
        Bundle args = new Bundle();
        args.putInt(SELECTED_ID, selectedId);
        FilterCategoryFragment fragment = new FilterCategoryFragment();
        // The list is held only in a field, not in the arguments, so after recreation it comes
        // back only from onSaveInstanceState.
        fragment.setCategoryList(categories);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent.
            mSelectedId = getArguments().getInt(SELECTED_ID);
        }
        // Saved state is read after the arguments so that values from a recreated instance replace
        // the ones the factory set.
        if (savedInstanceState != null) {
            setCategoryList(savedInstanceState.getParcelableArrayList(DATA));
            mSelectedId = savedInstanceState.getInt(SELECTED_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast only succeeds when the list passed in is an ArrayList at runtime; any other
        // List implementation throws ClassCastException when state is saved.
        outState.putParcelableArrayList(DATA, (ArrayList<? extends Parcelable>) mCategories);
        outState.putInt(SELECTED_ID, mSelectedId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_category_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialRecyclerView();
        setupToolbar();
    }

    private void initialRecyclerView() {
        initialAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initialAdapter() {
        mAdapter = new FilterCategoryAdapter(getContext(), mCategories, false);
        // The selection is kept as a category id, but the click listener reports a row position,
        // so a caller has to index the same list it passed in.
        mAdapter.setSelectedCategoryId(mSelectedId);
        mAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(ViewHolder holder, Category data, int position) {
                // The listener is optional; without one a tap only closes the screen. It is not
                // saved, so after recreation it stays null until set again.
                if (mSelectedListener != null) {
                    mSelectedListener.selectedCategory(position);
                }
                // popBackStackImmediate runs the pop synchronously, so the previous screen is back
                // in place by the time the click handler returns.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }

    private void setupToolbar() {
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolbar.setTitle(getResources().getString(R.string.filter_category_select_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setCategoryList(List<Category> categories) {
        mCategories = categories;
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        mSelectedListener = selectedListener;
    }

    /**
     * The callback receives the zero-based position of the tapped row in the list given to
     * newInstance.
     */
    public interface OnSelectedListener {
        void selectedCategory(int position);
    }
}
