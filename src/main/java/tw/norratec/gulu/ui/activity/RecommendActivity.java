package tw.norratec.gulu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import tw.norratec.gulu.R;
import tw.norratec.gulu.ui.fragment.RecommendShopResultFragment;
import tw.norratec.gulu.util.Configs;

/**
 * Shows the shops suggested for a filter. Started for result 7777 by RecommendShopFragment with
 * the filter Bundle under Configs.BUNDLE_KEY_FILTER. Screens opened from here (shop, records,
 * users) are pushed on this activity's container, and getActiveFragment() finds the top one.
 */
public class RecommendActivity extends BaseActivity {

    @Override
    protected void onCreateWithReactNative(@Nullable Bundle savedInstanceState) {
        super.onCreateWithReactNative(savedInstanceState);

        setContentView(R.layout.recommend_act);

        if (savedInstanceState == null) {
            Bundle filter = getIntent().getExtras().getBundle(Configs.BUNDLE_KEY_FILTER);
            RecommendShopResultFragment fragment = RecommendShopResultFragment.newInstance(filter);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Not on the back stack: Back on the result list closes the activity.
            transaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        }
    }
}
