/*
 * Base for list screens whose subclass adapter shows status views around the data. onCreateView
 * inflates the failure, empty and loading views once and keeps them. The methods below hand these
 * views, or layout ids for the load-more footer, to the adapter to switch what is shown. Any load
 * should begin with initAdapterStatusView, which clears old data first.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.BaseAdapter;

public abstract class BaseRecycleFragment extends BaseFragment {

    protected View loadingEmptyView;
    protected View loadingFailView;
    protected View loadingView;

    /**
     * These footer layouts go to the adapter as resource ids, unlike the three status views, which
     * are inflated here.
     */
    private int loadMoreView = R.layout.load_loadmore_layout;
    private int loadEndView = R.layout.load_end_layout;
    private int loadMoreFailedView = R.layout.load_more_failed_layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadingFailView = inflater.inflate(R.layout.load_failed_layout, container, false);
        loadingEmptyView = inflater.inflate(R.layout.load_empty_layout, container, false);
        loadingView = inflater.inflate(R.layout.load_loading_layout, container, false);
        // Fragment's default onCreateView returns null, so subclasses inflate their own layout
        // after calling this for the status views.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Clears old data before putting back the loading and no-data views, so a reload starts from
     * an empty list.
     */
    public void initAdapterStatusView(){
        getAdapter().cleanData();
        getAdapter().setLoadingView(loadingView);
        getAdapter().setNoDataView(loadingEmptyView);
    }

    public void popLoadFailed(final String message){
        TextView textView = (TextView)loadingFailView.findViewById(R.id.error_text);
        textView.setText(message);
        getAdapter().setLoadFailedView(loadingFailView);
    }

    public void popEmptyView(final String message){
        // A null message keeps whatever text the empty layout already shows.
        if(message != null){
            TextView textView = (TextView)loadingEmptyView.findViewById(R.id.empty_text);
            textView.setText(message);
        }
        getAdapter().removeLoadingView();
    }

    public void popLoadingView(){
        getAdapter().showLoadingView();
    }

    public void fadeInLoadEnd(){
        getAdapter().setLoadEndView(loadEndView);
    }

    public void fadeInLoadMoreFail(){
        getAdapter().setLoadMoreFailedView(loadMoreFailedView);
    }

    public void fadeInLocatedFailed(final String errMsg){
        // A new failure view is inflated on each call, so its custom message does not change
        // earlier views. With a null parent, the root's layout params from XML are not applied.
        final View view = LayoutInflater.from(getContext()).inflate(loadMoreFailedView, null);
        ((TextView)view.findViewById(R.id.error_text)).setText(errMsg);
        getAdapter().setLoadMoreFailedView(view);
    }

    public void fadeInLoadMoreProgress(){
        getAdapter().setLoadMoreView(loadMoreView);
    }

    protected abstract <T extends BaseAdapter> T getAdapter();
}
