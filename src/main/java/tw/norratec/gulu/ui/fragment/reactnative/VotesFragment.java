/*
 * Hosts the Votes React Native screen for the current user under a toolbar with back navigation
 * and a create action. The create item builds a new EditVoteFragment and hands it, together with
 * this fragment, to popTo. The toolbar is found in onCreateView and configured in onViewCreated,
 * so it exists before initialToolbar uses it.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;

public class VotesFragment extends BaseReacNativeFragment {
    private Toolbar mToolbar;
    public static VotesFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("currentUserId", userId);
        VotesFragment fragment = new VotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.votes_frag;
    }

    @Override
    protected String getModuleName() {
        return "Votes";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
    }

    private void initialToolbar() {
        mToolbar.setTitle(ResourcesService.getInstance(getContext()).getString(R.string.vote));
        // The menu must be inflated before findItem below; otherwise findItem(R.id.action_create)
        // returns null.
        mToolbar.inflateMenu(R.menu.create_menu);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        mToolbar.getMenu().findItem(R.id.action_create).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EditVoteFragment fragment = EditVoteFragment.newInstance();
                popTo(fragment, VotesFragment.this);
                // Returning false leaves the click unconsumed, so any further handling of the item
                // still runs.
                return false;
            }
        });
    }
}
