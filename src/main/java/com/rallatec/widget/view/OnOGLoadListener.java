package com.rallatec.widget.view;

import com.rallatec.widget.view.model.OGData;

/**
 * Callbacks of LoadOGDataTask; start and error arrive on its worker thread.
 */
public interface OnOGLoadListener {
    void onLoadStart();
    void onLoadSuccess(OGData ogData);
    void onLoadError();
}
