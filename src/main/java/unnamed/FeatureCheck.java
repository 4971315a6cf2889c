/*
 * Abstract check that passes a minimum APK version to its base; subclasses decide availability and
 * required Play services features per ApiClient.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public abstract class FeatureCheck extends FeatureCheckBase {

    public FeatureCheck(int minApkVersion) {
        super(minApkVersion);
    }

    public abstract boolean isAvailable(ApiClient apiClient);

    public abstract Feature[] getRequiredFeatures(ApiClient apiClient);
}
