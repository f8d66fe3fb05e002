/*
 * Successful Result holding a list of content data plus a load-more flag. Its toString labels it
 * Success(...).
 */
package com.zoho.desk.platform.sdk.util

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import java.util.ArrayList

data class SuccessWithLoadMore(val data: ArrayList<ZPlatformContentPatternData>, val isLoadMore: Boolean) : Result() {
    override fun toString(): String = "Success(data=$data, isLoadMore=$isLoadMore)"
}
