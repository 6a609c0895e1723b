package unnamed;

import android.os.Bundle;

/**
 * The identity of an API.
 */
public class ApiIdentity implements com.google.android.gms.common.api.a.d {

  public final String apiName;

  /**
   * Private, so instances come only from the builder.
   */
  private ApiIdentity(String apiName) {
    this.apiName = apiName;
  }

  /** Creates an {@link ApiIdentityBuilder} for {@link ApiIdentity}. */
  public static ApiIdentityBuilder builder() {
    return new ApiIdentityBuilder();
  }

  /**
   * Converts an ApiIdentity into a Bundle which holds only "api", the API name, when it is set.
   */
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    // A null name yields an empty bundle.
    if (apiName != null) {
      bundle.putString("api", apiName);
    }
    return bundle;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof ApiIdentity)) {
      return false;
    } else {
      ApiIdentity apiIdentity = (ApiIdentity) obj;
      // Equality depends only on apiName.
      return Equality.equal(apiName, apiIdentity.apiName);
    }
  }

  @Override
  public final int hashCode() {
    // Uses only apiName, matching equals.
    return Equality.hashOf(apiName);
  }

  /**
   * Built without a name, so apiName is null and toBundle returns an empty bundle.
   */
  public static final ApiIdentity DEFAULT = builder().build();

  /**
   * ApiIdentityBuilder for {@link ApiIdentity}.
   */
  public static class ApiIdentityBuilder {
    public String apiName;

    private ApiIdentityBuilder() {}

    /** Sets the name of an API. */
    public ApiIdentityBuilder setApiName(String apiName) {
      // Not validated; null is accepted.
      this.apiName = apiName;
      return this;
    }

    /** Builds an {@link ApiIdentity} with values from the builder. */
    public ApiIdentity build() {
      return new ApiIdentity(apiName);
    }
  }
}
