// Stand-in for the Google Places SDK client type (not served by the registries used here).
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
