/*
 * Dagger members injector for SNSHelper: it holds a provider of SharePrefsHelper and, in
 * injectMembers, writes that provider's object into the helper's public field.
 */
package tw.norratec.gulu.util;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SNSHelper_MembersInjector implements MembersInjector<SNSHelper> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public SNSHelper_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    // The assert only runs with JVM assertions enabled; otherwise a null provider surfaces later,
    // when injectMembers calls get on it.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<SNSHelper> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new SNSHelper_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(SNSHelper instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
