// Stand-in for the help-desk SDK's community module entry (ZDPortalCommunity): opens the community screens in ZDPBaseActivity.
package com.zoho.desk.asap.asap_community

import android.app.Activity
import android.content.Intent
import com.zoho.desk.asap.common.activities.ZDPBaseActivity
import com.zoho.desk.asap.common.utils.ZDPCommonConstants

object ZDPortalCommunity {
    /** The community: its categories and recent topics. */
    @JvmStatic
    fun show(activity: Activity) = activity.startActivity(intent(activity))

    /** One topic of the community, with its comments. */
    @JvmStatic
    fun showTopic(activity: Activity, topicId: String) = activity.startActivity(intent(activity).putExtra("communityTopicId", topicId))

    private fun intent(activity: Activity) = Intent(activity, ZDPBaseActivity::class.java).putExtra(ZDPCommonConstants.BUNDLE_KEY_MODULE, "Community")
}
