/*
 * Hosts the Voters React Native screen, with the voters passed as a Parcelable array in its
 * initial properties.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.model.User;

public class VotersFragment extends BaseReacNativeFragment {
    public static VotersFragment newInstance(List<User> voters) {
        Bundle args = new Bundle();
        // Each User becomes one array element. An empty list gives an empty array, and an element
        // that is not Parcelable would raise ArrayStoreException.
        Parcelable[] parcelables = voters.toArray(new Parcelable[0]);
        args.putParcelableArray("voters", parcelables);
        VotersFragment fragment = new VotersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voters_frag;
    }

    @Override
    protected String getModuleName() {
        return "Voters";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }
}
