package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * ContextWrapper that serves the base context's resources through a
 * CompatResources or LegacyResources wrapper, with its own theme when
 * CompatResources is used.
 */
public class ThemedContextWrapper extends ContextWrapper {

    // Cache for wrappers, guarded by cacheLock
    public static final Object cacheLock = new Object();
    /**
     * Holds WeakReferences to wrappers, so the cache does not keep contexts alive. It is created
     * lazily and read or written only while holding cacheLock.
     */
    public static ArrayList wrappers;
    public final Resources.Theme theme;//theme, 아래 불러옴
    public final Resources resources;//리소스

    public ThemedContextWrapper(Context base) {
        super(base);

        // On the CompatResources path, a fresh theme is built from the wrapped resources and
        // seeded with the base theme's attributes. On the legacy path theme stays null, and
        // getTheme and setTheme defer to ContextWrapper.
        if (CompatResources.shouldBeUsed()) {
            resources = new CompatResources(this, base.getResources());
            theme = resources.newTheme();
            theme.setTo(base.getTheme());
        }
        else {
            resources = new LegacyResources(this, base.getResources());
            theme = null;
        }
    }//end ThemedContextWrapper


    /**
     * Returns true if the Context provided could make use of ThemedContextWrapper.
     *
     * @param context Context to check
     * @return True if the Context would make use of this ContextWrapper
     */
    public static boolean shouldWrap(Context context) {
        // We should never wrap a Context again.
        return !(context instanceof ThemedContextWrapper)//특정 context면 래핑하지 않음
                && !(context.getResources() instanceof LegacyResources)
                && !(context.getResources() instanceof CompatResources)
                && (Build.VERSION.SDK_INT < 21 || CompatResources.shouldBeUsed());
    }//end shouldWrap


    /**
     * Returns a cached or new wrapper for the provided Context if it should be
     * wrapped, otherwise the Context itself.
     *
     * @param context Context to wrap
     * @return Original base Context, or a wrapper
     */
    public static Context wrap(Context context) {
        // A context that should not be wrapped is returned unchanged.
        if (shouldWrap(context)) {
            synchronized (cacheLock) {
                if (wrappers != null) {
                    // Clean out any collected references.
                    for (int i = wrappers.size() - 1; i >= 0; i--) {
                        final Reference ref = (WeakReference) wrappers.get(i);
                        if (ref == null || ref.get() == null) {
                            wrappers.remove(i);
                        }
                    }

                    // Check for a cached base Context.
                    for (int i = wrappers.size() - 1; i >= 0; i--) {
                        final Reference ref = (WeakReference) wrappers.get(i);
                        final ThemedContextWrapper wrapper = ref != null
                                ? (ThemedContextWrapper) ref.get() : null;
                        // Matching is by identity of the base context, so each live context gets
                        // at most one cached wrapper.
                        if (wrapper != null && wrapper.getBaseContext() == context) {
                            return wrapper;
                        }
                    }
                }
                else {
                    wrappers = new ArrayList();
                }
                //생성자 직접 호출
                ThemedContextWrapper wrapper = new ThemedContextWrapper(context);
                wrappers.add(new WeakReference(wrapper));

                return wrapper;//wrapper 리턴
            }
        }
        return context;//context 반환
    }//end wrap

    @Override
    public Resources getResources() {
        return resources;
    }//end getResources

    @Override
    public AssetManager getAssets() {
        // Assets come from the wrapped resources, so they stay consistent with getResources().
        return resources.getAssets();
    }//end getAssets

    @Override
    public Resources.Theme getTheme() {
        return theme == null ? super.getTheme() : theme;
    }//end getTheme

    @Override
    public void setTheme(int resId) {
        if (theme == null) {
            super.setTheme(resId);
        }
        else {
            // force=true lets the style override attributes already set in this theme.
            theme.applyStyle(resId, true);
        }
    }//end setTheme

}//end class
