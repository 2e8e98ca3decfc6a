package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

import tw.norratec.gulu.R;
import tw.norratec.gulu.util.UiUtils;

/**
 * React Native screen for the "EditVote" module: a new vote (empty, or with preset shop options)
 * or an existing vote by id. initialProperties returns the arguments.
 */
public class EditVoteFragment extends BaseReacNativeFragment {
    private Toolbar mToolbar;

    /**
     * A new vote with no options.
     */
    public static EditVoteFragment newInstance() {
        Bundle args = new Bundle();
        EditVoteFragment fragment = new EditVoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new vote whose options start as the given shops. Each shop map becomes a Bundle, so the
     * module receives "options" as an array of objects. A null array leaves the key absent.
     */
    public static EditVoteFragment newInstance(ReadableArray voteShops) {
        Bundle args = new Bundle();
        if (voteShops != null) {
            ArrayList<Bundle> options = new ArrayList<>();
            for (int i = 0; i < voteShops.size(); i++) {
                options.add(Arguments.toBundle(voteShops.getMap(i)));
            }
            args.putParcelableArrayList("options", options);
        }
        EditVoteFragment fragment = new EditVoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edits the vote stored under "id". A null voteId throws when it is unboxed for putInt.
     */
    public static EditVoteFragment newInstance(Integer voteId) {
        Bundle args = new Bundle();
        args.putInt("id", voteId);
        EditVoteFragment fragment = new EditVoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_vote_frag;
    }

    @Override
    protected String getModuleName() {
        return "EditVote";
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
        setFullScreen();
    }

    private void initialToolbar() {
        mToolbar.setTitle(R.string.vote);
        mToolbar.setNavigationIcon(R.drawable.ic_cancel);
        // Ask before discarding the edit, then leave the screen
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.discardEditingDialog(getContext()).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }).show();
            }
        });
    }
}
