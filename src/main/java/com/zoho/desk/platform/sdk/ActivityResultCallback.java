/*
 * Callback with a single method that receives a result of generic type O.
 */
package com.zoho.desk.platform.sdk;

public interface ActivityResultCallback<O> {

    void onActivityResult(O result);
}
