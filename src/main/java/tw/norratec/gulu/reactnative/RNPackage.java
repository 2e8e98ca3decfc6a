/*
 * Registers the app's native modules with React Native. createNativeModules builds a new list with
 * one instance of each module for the given React context; RNManager and RNVoteManager also
 * receive the stored Context, the others only the React context. No view managers are supplied.
 */
package tw.norratec.gulu.reactnative;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.norratec.gulu.reactnative.widget.RNDialogAndroid;

public class RNPackage implements ReactPackage {
  /**
   * Passed to RNManager, whose constructor casts its application context to GuluApplication for
   * injection.
   */
  private Context mContext;

  public RNPackage(Context context) {
    mContext = context;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new RNManager(mContext, reactContext));
    modules.add(new RNCollectionManager(reactContext));
    modules.add(new RNPopularShopManager(reactContext));
    modules.add(new RNShopManager(reactContext));
    modules.add(new RNUserManager(reactContext));
    modules.add(new RNVoteManager(mContext, reactContext));
    modules.add(new RNRecordManager(reactContext));
    modules.add(new RNRecommendManager(reactContext));
    modules.add(new RNDialogAndroid(reactContext));
    modules.add(new RNFIRAnalyticsManager(reactContext));
    modules.add(new RNExploreManager(reactContext));
    modules.add(new RNDiscoveryManager(reactContext));
    modules.add(new RNPhotoBrowserManager(reactContext));

    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
