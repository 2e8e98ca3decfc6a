package tw.norratec.gulu.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import tw.norratec.gulu.R;

/**
 * Info window of the location pickers' marker: the marker's title (an address) over a "tap to
 * pick" hint. The hint is hidden while the title is an error text that cannot be picked.
 */
public class GuluMapWindow implements GoogleMap.InfoWindowAdapter {

    private final View mContentsView;
    private final TextView mTitleText;
    private final TextView mClickText;

    public GuluMapWindow(Context context) {
        mContentsView = LayoutInflater.from(context).inflate(R.layout.gulu_map_window, null);
        mTitleText = (TextView) mContentsView.findViewById(R.id.map_window_title);
        mClickText = (TextView) mContentsView.findViewById(R.id.map_window_click_text);
    }

    /**
     * null keeps the default window frame; only its contents come from getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        mTitleText.setText(marker.getTitle());
        return mContentsView;
    }

    public void hiddenClickText() {
        mClickText.setVisibility(View.GONE);
    }

    public void showClickText() {
        mClickText.setVisibility(View.VISIBLE);
    }
}
