// Stands in for the UI platform's missing view tag that can point at the view a placeholder stands for; written from its caller.
package com.zoho.desk.platform.sdk.navigation.data

import android.view.View

class ZPlatformViewTag(var viewProvider: (() -> View)? = null)
