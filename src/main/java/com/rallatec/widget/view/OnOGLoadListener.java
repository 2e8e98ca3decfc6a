package com.rallatec.widget.view;

import com.rallatec.widget.view.model.OGData;

/**
 * Callbacks of LoadOGDataTask; all of them arrive on the main thread.
 */
public interface OnOGLoadListener {
    void onLoadStart();
    void onLoadSuccess(OGData ogData);
    void onLoadError();
}
