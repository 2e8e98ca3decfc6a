/*
 * Describes five tab pages. Each page has an index from 0 to 4, the container layout id its
 * fragment is placed into, a container tag and a fragment tag. The fragment tag is the simple
 * class name of the fragment type for that tab, so renaming that class changes the tag.
 * findByIndex turns an index back into its page.
 */
package tw.norratec.gulu.enums;

import tw.norratec.gulu.R;
import tw.norratec.gulu.ui.fragment.ProfileFragment;
import tw.norratec.gulu.ui.fragment.RecommendShopFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ActivitiesFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ExploreFragment;
import tw.norratec.gulu.ui.fragment.reactnative.HomeFragment;

public enum  TabPage {

    /**
     * All five pages use the same container id, so only containerTag and tag tell their containers
     * and fragments apart.
     */
    ACTIVITY(0, R.id.container, "container_activities", ActivitiesFragment.class.getSimpleName()),
    EXPLORE(1, R.id.container, "container_explore", ExploreFragment.class.getSimpleName()),
    HOME(2, R.id.container, "container_search", HomeFragment.class.getSimpleName()),
    RECOMMEND(3, R.id.container, "container_recommend", RecommendShopFragment.class.getSimpleName()),
    PROFILE(4, R.id.container, "container_profile", ProfileFragment.class.getSimpleName());

    private int index;
    private int containerLayoutId;
    private String containerTag;
    private String tag;

    TabPage(int index, int containerLayoutId, String containerTag, String tag) {
        this.index = index;
        this.containerLayoutId = containerLayoutId;
        this.containerTag = containerTag;
        this.tag = tag;
    }

    /**
     * Compares through getIndex; an index outside 0 to 4 yields null.
     */
    public static TabPage findByIndex(int index) {
        for (TabPage tabPage : TabPage.values()) {
            if (tabPage.getIndex() == index) {
                return tabPage;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public int getContainerLayoutId() {
        return containerLayoutId;
    }

    public String getContainerTag() {
        return containerTag;
    }

    public String getTag() {
        return tag;
    }
}
