/*
 * Shows every food category as a list the user can tick and, when Done is tapped, broadcasts the
 * chosen categories. The presenter holds both the category list and the selection map; the adapter
 * draws rows from that map, and each row tap toggles it through the presenter before the whole
 * list is redrawn. A preselection comes either from the list factory or, for a recreated instance,
 * from the arguments Bundle. The fragment stays registered with EventService from onCreate until
 * onDestroy, and the Done item posts a FaveCategorySelectedEvent built from the presenter's
 * current selection.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.FaveCategoryAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemClickListener;
import tw.norratec.gulu.event.FaveCategorySelectedEvent;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.presenter.FaveFoodCategoriesPresenter;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.viewholder.ViewHolder;

public class FaveFoodCategoriesFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private FaveCategoryAdapter mAdapter;
    private Toolbar mToolbar;
    private FaveFoodCategoriesPresenter mPresenter;
    private List<Category> selectedCategories;
    private static final String SELECTED_CATEGORIES = "selected_categories";

    public static FaveFoodCategoriesFragment newInstance() {
        Bundle args = new Bundle();
        FaveFoodCategoriesFragment fragment = new FaveFoodCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The preselected list is kept in a field and in the arguments Bundle, from which a recreated
     * instance takes it.
     */
    public static FaveFoodCategoriesFragment newInstance(List<Category> categories) {
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putParcelableArrayList only accepts that
        // type, so categories must be non-null and Parcelable.
        args.putParcelableArrayList(SELECTED_CATEGORIES, new ArrayList<>(categories));
        FaveFoodCategoriesFragment fragment = new FaveFoodCategoriesFragment();
        // Setting the field directly lets onCreate skip the arguments lookup for this first
        // instance, since it only reads the Bundle while the field is still null.
        fragment.setSelectedCategories(categories);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance takes the list kept in the arguments. Falls back to an empty
        // selection when the no-argument newInstance() was used.
        if (selectedCategories == null) {
            // getArguments() must not return null here; both factories attach a Bundle, but one
            // built by the no-argument factory has no list under this key and yields null.
            selectedCategories = getArguments().getParcelableArrayList(SELECTED_CATEGORIES);
        }
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }
        // The presenter is created before any view exists because initialAdapter and the Done
        // listener both read it.
        mPresenter = new FaveFoodCategoriesPresenter(getContext());
        // This registration lasts until the matching unregister in onDestroy, so it covers the
        // whole fragment lifetime, not just the time its view exists.
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fave_food_categories_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialRecyclerView();
        initialToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventService.getInstance().unregister(this);
    }

    private void initialToolbar() {
        mToolbar.setTitle("喜好餐廳類型");
        mToolbar.inflateMenu(R.menu.done);
        mToolbar.getMenu().findItem(R.id.action_done).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the event has been posted.
                EventService.getInstance().post(new FaveCategorySelectedEvent(mPresenter.getSelectedCategories()));
                return false;
            }
        });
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
        // The adapter gets the presenter's category list, and the preselection is handed to the
        // presenter before the map is fetched. The adapter therefore receives the map only after
        // the preselection has been applied to it.
        mAdapter = new FaveCategoryAdapter(getContext(), mPresenter.getCategories(), false);
        mPresenter.mappingSelectedCategories(selectedCategories);
        mAdapter.setMapSelectedCategories(mPresenter.getMapSelectedCategories());
        mAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(ViewHolder holder, Category data, int position) {
                mPresenter.selectCategory(data);
                // The whole list is redrawn on every tap because the change is made in the
                // presenter's map, which the adapter only reads while binding rows.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setSelectedCategories(List<Category> categories) {
        selectedCategories = categories;
    }
}
