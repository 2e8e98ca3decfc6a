package tw.norratec.gulu.util;

import android.content.Context;

import java.util.UUID;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;

/**
 * Keeps this device's push endpoint and registers it with the server. The endpoint is a random id
 * made once per install (and again after clearEndPoint) and kept in the preferences.
 */
public class SNSHelper {

    private static final String PREF_ENDPOINT_ARN = "sns_endpoint_arn";

    private static SNSHelper sInstance;

    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    private Context mContext;

    public static synchronized SNSHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SNSHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private SNSHelper(Context context) {
        mContext = context;
        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    /**
     * Sends the endpoint to the server (POST me/devices) when a user is signed in; otherwise does
     * nothing.
     */
    public void registerSNS() {
        boolean isLogin = !mSharePrefsHelper.get(Configs.GULU_IDENTITY, "").isEmpty()
                && !mSharePrefsHelper.get(Configs.GULU_AUTHORIZATION, "").isEmpty();
        if (!isLogin) {
            return;
        }

        String endpointArn = mSharePrefsHelper.get(PREF_ENDPOINT_ARN, "");
        if (endpointArn.isEmpty()) {
            endpointArn = UUID.randomUUID().toString();
            mSharePrefsHelper.put(PREF_ENDPOINT_ARN, endpointArn);
        }
        GuluHelper.getInstance(mContext).postMeDevice(endpointArn);
    }

    public void clearEndPoint() {
        mSharePrefsHelper.deleteSavedData(PREF_ENDPOINT_ARN);
    }
}
