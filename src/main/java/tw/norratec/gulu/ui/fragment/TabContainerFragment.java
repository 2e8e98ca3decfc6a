/*
 * Hosts the root fragment of one bottom tab inside its own child fragment manager, chosen by the
 * page index in its arguments. On first creation the root is made for that TabPage and added under
 * the page's tag and back-stack name. After a restore it is found again by that tag instead of
 * being added twice. Changes to this container's hidden state are passed on to the root.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.TabPage;
import tw.norratec.gulu.ui.fragment.reactnative.ActivitiesFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ExploreFragment;
import tw.norratec.gulu.ui.fragment.reactnative.HomeFragment;
import tw.norratec.gulu.util.LogUtils;

public class TabContainerFragment extends BaseFragment {
    private static final String TAG = LogUtils.makeLogTag(TabContainerFragment.class);
    private static final String POP_PAGE_INDEX = "pop_page_index";

    private int mIndex;

    public static TabContainerFragment newInstance(int pageIndex) {
        Bundle args = new Bundle();
        args.putInt(POP_PAGE_INDEX, pageIndex);
        TabContainerFragment fragment = new TabContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = getArguments().getInt(POP_PAGE_INDEX);
        TabPage page = TabPage.findByIndex(mIndex);
        // A null saved state means a first creation; after a restore the child manager already
        // holds the root, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            BaseFragment fragment = getInitialChildFragment();
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(page.getContainerLayoutId(), fragment, page.getTag());
            transaction.addToBackStack(page.getTag());
            transaction.commit();
        } else {
            getRestoreFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_frag, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The change is forwarded, so the root fragment under the tag can react to this container
        // being shown or hidden.
        super.onHiddenChanged(hidden);
        BaseFragment child = getRestoreFragment();
        if (child != null) {
            child.onHiddenChanged(hidden);
        }
    }

    /**
     * Looks up the root by the page's tag in the child fragment manager, returning null if it
     * hasn't been added.
     */
    private BaseFragment getRestoreFragment() {
        mIndex = getArguments().getInt(POP_PAGE_INDEX);
        TabPage page = TabPage.findByIndex(mIndex);
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(page.getTag());

    }

    public BaseFragment getChildFragment() {
        // When the tag lookup finds nothing, this returns a new root that is not attached to any
        // fragment manager.
        return getRestoreFragment() != null ? getRestoreFragment() : getInitialChildFragment();
    }

    private BaseFragment getInitialChildFragment() {
        mIndex = getArguments().getInt(POP_PAGE_INDEX);
        TabPage page = TabPage.findByIndex(mIndex);
        BaseFragment fragment;
        switch (page) {
            case HOME:
                fragment = HomeFragment.newInstance();
                break;
            case ACTIVITY:
                fragment = ActivitiesFragment.newInstance();
                break;
            case EXPLORE:
                fragment = ExploreFragment.newInstance();
                break;
            case RECOMMEND:
                fragment = RecommendShopFragment.newInstance();
                break;
            case PROFILE:
                fragment = ProfileFragment.newInstance();
                break;
            // A page with no case here gives null.
            default:
                fragment = null;
        }

        return fragment;
    }
}
