/*
 * Implements a Dagger Factory for a String: get() reads a Context from the held ContextProvider
 * and hands it to the static provideString. That method calls ProviderModule.provideString and
 * passes the result through Preconditions.checkNotNull with a message about non-null @Provides
 * methods. create() builds the same factory as the constructor.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import unnamed.Preconditions;

public final class ContextStringFactory implements Factory<String> {
  public final ContextProvider contextProvider;

  public ContextStringFactory(ContextProvider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return provideString(contextProvider.get());
  }

  public static ContextStringFactory create(ContextProvider contextProvider) {
    return new ContextStringFactory(contextProvider);
  }

  public static String provideString(Context context) {
    return Preconditions.checkNotNull(ProviderModule.provideString(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
