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

/**
 * The listener is held weakly; callbacks are skipped once it is collected.
 */
public class LoadOGDataTask extends AsyncTask<String, Void, OGData> {
    private WeakReference<OnOGLoadListener> mListener;
    OGData ogData = new OGData();

    public LoadOGDataTask(OnOGLoadListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected OGData doInBackground(String... params) {
        // Only the first URL is used.
        String link = params[0];

        try {
            final Document document = Jsoup.connect(link).get();
            final Elements og = document.select("meta");

            ogData = OGPaser.parse(og);
            // Runs on the worker thread, only after parsing has finished.
            if (mListener != null && mListener.get() != null) {
                OnOGLoadListener listener = mListener.get();
                listener.onLoadStart();
            }


        }catch (IOException e) {
            e.printStackTrace();
            if (mListener != null && mListener.get() != null) {
                OnOGLoadListener listener = mListener.get();
                listener.onLoadError();
            }
        }

        return ogData;
    }

    @Override
    protected void onPostExecute(OGData ogData) {
        super.onPostExecute(ogData);
        // Runs on the main thread even after an IOException, then passing the empty OGData made at
        // construction.
        if (mListener != null && mListener.get() != null) {
            OnOGLoadListener listener = mListener.get();
            listener.onLoadSuccess(ogData);
        }
    }
}
