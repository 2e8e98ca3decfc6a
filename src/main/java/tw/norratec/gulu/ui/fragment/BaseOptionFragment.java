/*
 * Base for tabbed screens built from a ViewPager and a TabLayout. The subclass supplies the
 * layout, page count, page fragments and tab icons. onCreateView finds the pager and tab views,
 * and the subclass then calls setupSlidingTabLayout to attach the adapter, link the tabs and set
 * icons. Tabs have no titles or indicator, only icons.
 */
package tw.norratec.gulu.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.norratec.gulu.R;

public abstract class BaseOptionFragment extends BaseFragment {

    private ViewPager mViewPager;
    private OptionAdapter mAdapter;
    private TabLayout mSlidingTabLayout;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mSlidingTabLayout = (TabLayout) view.findViewById(R.id.pagerTabStrip);
        return view;
    }

    protected void setupSlidingTabLayout() {
        mAdapter = new OptionAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A limit equal to the page count keeps every page alive on both sides of the current one,
        // so none is torn down while swiping.
        mViewPager.setOffscreenPageLimit(getViewPagerCount());
        mViewPager.setCurrentItem(0);
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        // A zero-height indicator removes the underline, leaving the icon as the only mark of a
        // tab.
        mSlidingTabLayout.setSelectedTabIndicatorHeight(0);

        // setupWithViewPager creates one tab per adapter page, so getTabAt(i) exists for every i
        // below the count.
        for (int i = 0; i < getViewPagerCount(); i++) {
            mSlidingTabLayout.getTabAt(i).setIcon(getTabIcon(i));
        }
    }

    public class OptionAdapter extends FragmentPagerAdapter {

        public OptionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getViewPagerCount();
        }

        @Override
        public Fragment getItem(int position) {
            return getOptionFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null title leaves the tabs icon-only.
            return null;
        }
    }

    interface OnRefreshListener {
        void onRefresh();
    }

    protected void refreshViewPager(){
        // Calls getItem directly, so each page comes from getOptionFragment(i). Every page must be
        // a UserOptionalFragment, or the cast throws ClassCastException.
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            final UserOptionalFragment fragment = (UserOptionalFragment) ((OptionAdapter)mViewPager.getAdapter()).getItem(i);
            fragment.reload();
        }
    }

    protected void addTabLayoutListener(final TabLayout.OnTabSelectedListener tabLayoutListener) {
        mSlidingTabLayout.addOnTabSelectedListener(tabLayoutListener);
    }
    abstract protected BaseFragment getOptionFragment(int position);

    abstract protected Drawable getTabIcon(int position);

    abstract protected int getViewPagerCount();

    abstract protected int getLayoutId();

}
