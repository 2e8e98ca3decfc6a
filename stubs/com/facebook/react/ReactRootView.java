package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for React Native's ReactRootView: a plain FrameLayout. startReactApplication records
 * the JavaScript module name and initial properties and shows the module name in a TextView, so a
 * screenshot tells which JavaScript screen would be rendered there.
 */
public class ReactRootView extends FrameLayout {
    private String mJSModuleName;
    private Bundle mAppProperties;
    private TextView mLabel;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        if (mLabel == null) {
            mLabel = new TextView(getContext());
            mLabel.setGravity(Gravity.CENTER);
            addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mLabel.setText(moduleName);
    }

    public void unmountReactApplication() {
        mJSModuleName = null;
        mAppProperties = null;
        if (mLabel != null) {
            removeView(mLabel);
            mLabel = null;
        }
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
