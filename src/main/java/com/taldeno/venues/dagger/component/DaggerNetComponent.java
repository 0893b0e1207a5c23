/*
 * Produces NetComponent instances that hold no bindings. Both builder() and create() end in
 * build(), which returns a new empty NetComponentImpl.
 */
package com.taldeno.venues.dagger.component;

import com.taldeno.venues.dagger.module.NetModule;

import dagger.internal.Preconditions;

public final class DaggerNetComponent {
  private DaggerNetComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static NetComponent create() {
    return new Builder().build();
  }

  private static final class NetComponentImpl implements NetComponent {
    private final NetComponentImpl netComponentImpl = this;
  }

  public static final class Builder {
    private Builder() {
    }

    /**
     * Rejects a null module but does not store it, so build() returns the same kind of component
     * whether or not this is called.
     */
    @Deprecated
    public Builder netModule(NetModule netModule) {
      Preconditions.checkNotNull(netModule);
      return this;
    }

    public NetComponent build() {
      return new NetComponentImpl();
    }
  }
}
