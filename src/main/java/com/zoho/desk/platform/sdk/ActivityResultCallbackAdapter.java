/*
 * Adapts a Kotlin one-argument function to this package's ActivityResultCallback for androidx
 * ActivityResult. Each result goes straight to the function, and the function's Unit return is
 * dropped.
 */
package com.zoho.desk.platform.sdk;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActivityResultCallbackAdapter implements ActivityResultCallback<ActivityResult> {

    public final Function1<ActivityResult, Unit> callback;

    public ActivityResultCallbackAdapter(@NonNull Function1<ActivityResult, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        callback.invoke(result);
    }
}
