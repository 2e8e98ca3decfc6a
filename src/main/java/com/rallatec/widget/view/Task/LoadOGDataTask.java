/*
 * Fetches a web page off the main thread, parses its meta tags into OGData through OGPaser, and
 * reports start, success or failure to an OnOGLoadListener on the main thread. The listener is
 * held weakly, so once it has been collected no callback is made. mFailed carries the outcome of
 * the background step to onPostExecute.
 */
package com.rallatec.widget.view.Task;

import android.os.AsyncTask;

import com.rallatec.widget.view.OGPaser;
import com.rallatec.widget.view.OnOGLoadListener;
import com.rallatec.widget.view.model.OGData;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LoadOGDataTask extends AsyncTask<String, Void, OGData> {
    private WeakReference<OnOGLoadListener> mListener;
    /**
     * Stays an empty OGData when the download throws, so that empty object is what doInBackground
     * returns in that case.
     */
    OGData ogData = new OGData();
    private boolean mFailed = false;

    public LoadOGDataTask(OnOGLoadListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread, before the page is loaded.
        if (mListener != null && mListener.get() != null) {
            OnOGLoadListener listener = mListener.get();
            listener.onLoadStart();
        }
    }

    @Override
    protected OGData doInBackground(String... params) {
        // Only the first argument is used, so execute must be given at least one URL.
        String link = params[0];

        try {
            final Document document = Jsoup.connect(link).get();
            final Elements og = document.select("meta");

            ogData = OGPaser.parse(og);
        }catch (IOException e) {
            e.printStackTrace();
            mFailed = true;
        }

        return ogData;
    }

    @Override
    protected void onPostExecute(OGData ogData) {
        super.onPostExecute(ogData);
        // Runs on the main thread: a failed load reports an error instead of a success.
        if (mListener != null && mListener.get() != null) {
            OnOGLoadListener listener = mListener.get();
            if (mFailed) {
                listener.onLoadError();
            } else {
                listener.onLoadSuccess(ogData);
            }
        }
    }
}
