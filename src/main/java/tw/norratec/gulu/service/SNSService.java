/*
 * IntentService that, for each intent it handles, asks the SNSHelper singleton to register with
 * SNS; the intent's contents are ignored.
 */
package tw.norratec.gulu.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import tw.norratec.gulu.util.SNSHelper;

public class SNSService extends IntentService {

    public SNSService() {
        super("SNSService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        SNSHelper.getInstance(getApplicationContext()).registerSNS();
    }
}
