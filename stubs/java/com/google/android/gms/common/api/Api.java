// Stand-in for Google Play services common (no Play services app here): names an API a client asks for.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Options of an API; the APIs here take none. */
    public interface ApiOptions {
    }

    public static final class ApiOptionsNone implements ApiOptions {
        private ApiOptionsNone() {
        }
    }
}
