/*
 * For a fresh, cached or pending result, removes that key from the shared cache and reports true.
 * Other results and every exception report false, leaving the cache untouched.
 */
package unnamed;

public class ResultCacheHandler implements ResultCallback {

    public final Cache cache;

    public ResultCacheHandler(Cache cache) {
        this.cache = cache;
    }

    @Override
    public boolean handleResult(CacheEntry result) {
        if(result.isFresh() || result.isCached() || result.isPending()) {
            cache.remove(result.getKey());
            return true;
        }

        return false;
    }

    @Override
    public boolean handleException(Exception exception) {
        return false;
    }
}
