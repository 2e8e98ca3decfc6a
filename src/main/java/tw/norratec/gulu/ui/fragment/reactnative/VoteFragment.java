/*
 * Hosts the Vote React Native screen for one vote, with the vote id and the current user id as
 * initial properties.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;

import tw.norratec.gulu.R;

public class VoteFragment extends BaseReacNativeFragment {
    /**
     * A null voteId throws NullPointerException when it is unboxed for putInt.
     */
    public static VoteFragment newInstance(Integer voteId, String userId) {
        Bundle args = new Bundle();
        args.putInt("id", voteId);
        args.putString("currentUserId", userId);
        VoteFragment fragment = new VoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vote_frag;
    }

    @Override
    protected String getModuleName() {
        return "Vote";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }
}
