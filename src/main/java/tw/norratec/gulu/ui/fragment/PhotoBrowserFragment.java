/*
 * Hosts the React Native "PhotoBrowser" module in a fragment and gives it a start index and a
 * media list as initial properties. newInstance converts the bridge ReadableArray into an
 * ArrayList so it can be stored in the arguments Bundle. initialProperties hands that same Bundle
 * to the module, so INITIAL_INDEX and MEDIA_LIST are the property names the module receives.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

import tw.norratec.gulu.R;
import tw.norratec.gulu.ui.fragment.reactnative.BaseReacNativeFragment;

public class PhotoBrowserFragment extends BaseReacNativeFragment {
    private static final String INITIAL_INDEX = "initialIndex";
    private static final String MEDIA_LIST = "mediaList";

    public static PhotoBrowserFragment newInstance(int initialIndex, ReadableArray mediaList) {
        ArrayList<Object> list = Arguments.toList(mediaList);
        Bundle args = new Bundle();
        PhotoBrowserFragment fragment = new PhotoBrowserFragment();
        args.putInt(INITIAL_INDEX, initialIndex);
        args.putSerializable(MEDIA_LIST, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_browser_frag;
    }

    @Override
    protected String getModuleName() {
        return "PhotoBrowser";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }

}
