/*
 * Base class for the app's fragments: it keeps the hidden state and navigation-bar ownership
 * across recreation, and offers helpers that push, replace and pop fragments in R.id.container.
 * onCreate restores both flags from the saved bundle and re-applies hide or show in its own
 * transaction. For subclasses that called setFullScreen, onStart decides whether this fragment
 * hides MainActivity's navigation bar and records that it did, so onDestroy shows the bar again
 * only in that case. The navigation helpers tag each pushed fragment with its simple class name,
 * which popOutToFragment later matches against.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import tw.norratec.gulu.R;
import tw.norratec.gulu.ui.activity.MainActivity;

/**
 * You should always extends BaseFragment if extends Fragment
 */

public abstract class BaseFragment extends Fragment {

    private static final String FRAGMENTATION_STATE_SAVE_IS_HIDDEN = "is_hidden";

    /**
     * Read back from the bundle and returned by isSupportHidden; onSaveInstanceState stores the
     * framework's isHidden() value, not this field.
     */
    protected boolean isHidden; // this fragment's hidden state
    private static final String IS_NO_NEED_CONTROL_NAVIGATION_BAR = "is_no_need_control_navigation_bar";
    private int layoutId = R.id.container;
    /**
     * False means this fragment hid the navigation bar itself and must show it again in onDestroy;
     * true means it did not take over the bar.
     */
    protected boolean isNoNeedControlNavigationBar = true;
    /**
     * Set only through setFullScreen; while false, onStart and onDestroy leave the navigation bar
     * alone.
     */
    private boolean isFullScreen = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so the field defaults (not hidden, no bar control)
        // stay in place.
        if (savedInstanceState != null) {
            isHidden = savedInstanceState.getBoolean(FRAGMENTATION_STATE_SAVE_IS_HIDDEN);
            isNoNeedControlNavigationBar = savedInstanceState.getBoolean(IS_NO_NEED_CONTROL_NAVIGATION_BAR);
            // A restored fragment re-applies its saved hidden state with a separate hide or show
            // transaction.
            processRestoreInstanceState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Control nav bar correctly
        if (isFullScreen && getActivity() instanceof MainActivity) {
            MainActivity mainActivity= (MainActivity) getActivity();
            // If the bar is visible, or this fragment already owned it before recreation (flag
            // false), it hides the bar and claims it. Otherwise something else hid the bar, so the
            // flag stays true and onDestroy will not reveal it.
            if (mainActivity.isNavigationBarShown() || !isNoNeedControlNavigationBar) {
                ((MainActivity) getActivity()).hiddenNavigationBar(true);
                isNoNeedControlNavigationBar = false;
            }else{
                isNoNeedControlNavigationBar = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENTATION_STATE_SAVE_IS_HIDDEN, isHidden());
        outState.putBoolean(IS_NO_NEED_CONTROL_NAVIGATION_BAR, isNoNeedControlNavigationBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bar is shown again only when onStart recorded that this fragment hid it.
        if (isFullScreen && getActivity() instanceof MainActivity && !isNoNeedControlNavigationBar) {
            ((MainActivity) getActivity()).hiddenNavigationBar(false);
        }
    }

    private void processRestoreInstanceState() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (isSupportHidden()) {
            ft.hide(this);
        } else {
            ft.show(this);
        }
        ft.commit();
    }

    /**
     * Takes effect only if called before onStart, because onStart reads the flag.
     */
    protected void setFullScreen() {
        isFullScreen = true;
    }

    /**
     * @return true if this fragment should be restored as hidden
     */

    public boolean isSupportHidden() {
        return isHidden;
    }

    /**
     * pop to another fragment from {@link BaseFragment#getFragmentManager()}
     *
     * @param targetFragment the fragment you want pop
     * @param currentFragment should always be "this"
     */

    public void popTo(final BaseFragment targetFragment, final BaseFragment currentFragment) {
        // The target is added, not replaced, so the current fragment stays in the manager, hidden.
        // The back stack entry undoes both the add and the hide on back. The tag is the target's
        // simple class name.
        final FragmentTransaction transaction = currentFragment.getFragmentManager().beginTransaction();
        transaction.add(layoutId, targetFragment, targetFragment.getClass().getSimpleName());
        transaction.hide(currentFragment);
        transaction.addToBackStack(targetFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Replace removes what is in the container, and nothing goes on the back stack, so back cannot
     * return to the current fragment.
     */
    public void popToWithoutBackStack(final BaseFragment targetFragment, final BaseFragment currentFragment) {
        final FragmentTransaction transaction = currentFragment.getFragmentManager().beginTransaction();
        transaction.replace(layoutId, targetFragment, targetFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Walks the manager's fragments from last to first and queues one popBackStack for each
     * BaseFragment whose tag is not the class's simple name, stopping at the first match. Because
     * popBackStack is asynchronous, the list does not change during the loop. Example: [Home,
     * Search, Shop] with Home's class pops twice.
     */
    protected void popOutToFragment(final Class<?> Fragment, FragmentManager fragmentManager) {
        if (fragmentManager.getFragments() != null) {
            for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {
                if (fragmentManager.getFragments().get(i) instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragmentManager.getFragments().get(i);
                    if (baseFragment.getTag().equals(Fragment.getSimpleName())) {
                        return;
                    }
                    fragmentManager.popBackStack();

                }
            }
        }
    }

    protected void popToRootTabFragment(){
        final FragmentManager manager = getFragmentManager();
        // Pops every entry except the first. popBackStack is asynchronous, so the count stays
        // fixed during the loop: with 4 entries, i runs 1..3 and three pops are queued, leaving
        // one.
        if(manager.getBackStackEntryCount() > 1){
            for(int i = 1 ;i < manager.getBackStackEntryCount() ;i++){
                manager.popBackStack();
            }
        }
    }
}
