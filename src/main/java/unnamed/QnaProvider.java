/*
 * Dagger factory for QnaService: get calls provideInstance, which returns ProviderModule.provide()
 * and fails with a message if that is null. The single factory instance lives in InstanceHolder
 * and is created when that class is first used.
 */
package unnamed;

import dagger.internal.Factory;
import unnamed.Preconditions;

public final class QnaProvider implements Factory<QnaService> {
  public abstract static class InstanceHolder {
    public static final QnaProvider INSTANCE = new QnaProvider();

    public static QnaProvider instance() {
      return INSTANCE;
    }
  }

  public static QnaProvider getInstance() {
    return InstanceHolder.instance();
  }

  public static QnaService provideInstance() {
    return Preconditions.checkNotNull(ProviderModule.provide(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public QnaService get() {
    return provideInstance();
  }
}
