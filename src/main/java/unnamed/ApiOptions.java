package unnamed;

import android.os.Bundle;

/**
 * Api option such as {@link ApiOptions} indicates options that can be used by a client
 * when accessing a specific api or api feature.
 */
public class ApiOptions implements ClientApi.ApiOptionsMarker {

    /**
     * Built with no api name, so its bundle is empty.
     */
    public static final ApiOptions DEFAULT = newBuilder().build();

    public final String apiName;

    private ApiOptions(String apiName) {
        this.apiName = apiName;
    }

    /**
     * Returns a new builder for {@link ApiOptions}.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns a {@link Bundle} of the api options, identifying the API.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();

        // A null name leaves the "api" key out entirely rather than storing null.
        if(apiName != null)
            bundle.putString("api", apiName);

        return bundle;
    }

    /** Returns true if another object is equal to this one object. */
    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ApiOptions)) {
            return false;
        }

        ApiOptions that = (ApiOptions)other;

        // Equality and hashCode depend on apiName alone; a new field must be added to both.
        return ObjectUtils.equal(this.apiName, that.apiName);
    }

    /** Returns the hash code for this object. */
    @Override
    public final int hashCode() {
        return ObjectUtils.hash(this.apiName);
    }

    /**
     * Builder used to create an instance of {@link ApiOptions}.
     */
    public static class Builder {

        /**
         * Public and mutable; whatever value it holds when build() runs is copied into the result.
         */
        public String apiName;

        private Builder() {
            this.apiName = null;
        }

        /**
         * Builds {@link ApiOptions}.
         */
        public ApiOptions build() {
            return new ApiOptions(this.apiName);
        }
    }
}
