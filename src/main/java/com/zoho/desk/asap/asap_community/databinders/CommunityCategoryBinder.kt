/*
 * Binds a community category's header (title, description, topic and follower counts, a separator
 * dot and a follow button) into list view items, and handles the follow and followers actions.
 * bindItems must run first: it sets hasHeader and keeps the counter, separator and follow items,
 * which updateFollow and resumeFromBackStack later change and push to the collapsingHeader
 * segment. categData is shared by all of these, and any action that uses it does nothing while it
 * is null. The follow toggle changes the screen before the server answers and undoes the change if
 * the request fails.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

abstract class CommunityCategoryBinder : ZDPortalListBinder {
    lateinit var communityDB : DeskCommunityDatabase
    var categData: CommunityCategoryEntity? = null
    /**
     * When true, the follow button is hidden whatever the sign-in state.
     */
    var isLocked=false
    /**
     * Set by the first bindItems call; resumeFromBackStack refreshes nothing until the header has
     * been bound.
     */
    private var hasHeader: Boolean = false

    open var categoryId: String? = null

    var communityRepository: CommunityRepository

    private var topicLabelView: ZPlatformViewData? = null

    private var followView: ZPlatformViewData? = null

    private  var followCountView: ZPlatformViewData? = null

    private var  followSeparatorView: ZPlatformViewData? = null

    /**
     * communityDB is only assigned in initialize, so callers can check this before touching the
     * lateinit field.
     */
    val isDBInitialized: Boolean
        get() {
            return this::communityDB.isInitialized
        }

    constructor(c: Context) : super(c, ZDPCommonConstants.COMMUNITY_ID) {
        communityRepository = CommunityRepository.factory.getInstance(c)
    }

    /**
     * Items are matched by key. Title, description and both counts fall through to the setData
     * call at the end; the separator and follow button are handled inline and skip it; unknown
     * keys are left untouched.
     */
    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        hasHeader = true
        super.bindItems(data, items)
        for (item in items) {
            var value: String? = null
            when (item.key) {
                "categoryTitle" -> {
                    if (categData != null) {
                        value = categData!!.name
                    }
                }

                "categoryDesc" -> {
                    if (categData != null) {
                        value = categData!!.description
                    }
                }

                "zpTopicCount" -> {
                    topicLabelView = item
                    // getString picks the singular or plural resource by count, e.g. postCount 1
                    // gives the singular label and 12 the plural; with no categData the count
                    // passed is 0.
                    value = deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_label_sing, R.string.DeskPortal_Community_topic_label_multi,
                        deskCommonUtil.getFormattedCount(categData?.postCount.toString()),
                            categData?.postCount ?: 0)
                }

                "zpFollowerCount" -> {
                    followCountView = item
                    value = deskCommonUtil.getString(context, R.string.DeskPortal_Community_follower_label_sing, R.string.DeskPortal_Community_follower_label_multi,
                        deskCommonUtil.getFormattedCount(categData?.followersCount.toString()),
                        categData?.followersCount ?: 0)
                }

                "zpDotSeparator" -> {
                    followSeparatorView = item
                    continue
                }

                "zpFollowButton" -> {
                    followView = item
                    // The label comes from the stored category looked up by categoryId, not from
                    // categData, so it follows the follow state saved in the database.
                    val storedCategory = communityRepository.database.deskCommunityCategoryDAO().getCategory(categoryId)
                    val newLabel = deskCommonUtil.getString(context, if (storedCategory != null && storedCategory.isFollowing)
                        R.string.DeskPortal_Community_Options_unfollow else R.string.DeskPortal_Community_Options_follow)
                    item.setData(newLabel)
                    // Shown only to signed-in users on unlocked categories.
                    item.setHide(isLocked || !prefUtil.isUserSignedIn)
                    continue
                }

                else -> continue
            }
            item.setData(value)
        }
        if (followSeparatorView != null) { // the dot shows only when both the follower count and the topic count have text
            var isHide = true
            // Example: follower text "3 followers" with empty topic text keeps the dot hidden.
            if (!TextUtils.isEmpty(followCountView?.dataValue?.data)) {
                val value = topicLabelView?.dataValue?.data
                isHide = TextUtils.isEmpty(value)
            }
            followSeparatorView!!.setHide(isHide)
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if ("zpFollowButtonClicked" == actionKey) {
            // Nothing happens while categData is null.
            categData?.let { categoryEntity ->
                // Update the UI right away and revert it if the request fails
                updateFollow(!categoryEntity.isFollowing)
                // updateFollow has already flipped isFollowing, so the flag read here reflects the
                // new state. The failure callback flips it back, e.g. not following with 5
                // followers becomes following with 6, and a failure returns to 5.
                communityRepository.followCommunity(categoryId, !categoryEntity.isFollowing, EmptySuccessAction, {
                    updateFollow(!categoryEntity.isFollowing)
                    // A toast is shown only when an error message can be derived from the failure.
                    val message = zdpCommonUtil.checkAndGetErrorMsg(it, serverErrorHeaderRes)
                    if (message != null) {
                        uiHandler?.showToast(message)
                    }
                })
            }
        } else if ("zpFollowersClicked" == actionKey) {
            // The followers screen gets the category id and a title built from the current
            // follower count.
            navHandler?.run {
                startNavigation(ZPlatformNavigationData.Builder().add().passData(Bundle().apply {
                    putString("communityCategId", categData?.id)
                    putString("screenTitle", deskCommonUtil.getString(context, R.string.DeskPortal_Community_follower_label_sing, R.string.DeskPortal_Community_follower_label_multi,
                        deskCommonUtil.getFormattedCount(categData?.followersCount.toString()),
                        categData?.followersCount ?: 0))
                }).build())
            }
        }
    }

    /**
     * Changes the flag, the follow label and the follower count together and sends every changed
     * item in one segment update. The count changes only if the follower item was bound, e.g. 0
     * becomes -1 when unfollowing from 0.
     */
    private fun updateFollow(isFollow: Boolean) {
        categData?.let { communityCategoryEntity ->
            communityCategoryEntity.isFollowing = isFollow
            val screenItems = ArrayList<ZPlatformViewData>()
            followView?.let { followView ->
                followView.setData(deskCommonUtil.getString(context, if (communityCategoryEntity.isFollowing)
                    R.string.DeskPortal_Community_Options_unfollow else R.string.DeskPortal_Community_Options_follow))
                screenItems.add(followView)
            }
            followCountView?.let { followCountView ->
                val count =  if(isFollow) communityCategoryEntity.followersCount + 1 else communityCategoryEntity.followersCount - 1
                communityCategoryEntity.followersCount = count
                val followerCount = deskCommonUtil.getString(context, R.string.DeskPortal_Community_follower_label_sing, R.string.DeskPortal_Community_follower_label_multi,
                    deskCommonUtil.getFormattedCount(communityCategoryEntity.followersCount.toString()), communityCategoryEntity.followersCount)
                followCountView.setData(followerCount)
                screenItems.add(followCountView)
                followSeparatorView?.let { followSeparatorView ->
                    followSeparatorView.setHide(TextUtils.isEmpty(followerCount))
                    screenItems.add(followSeparatorView)
                }
            }
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader, screenItems)
        }
    }

    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
                            listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        communityDB = DeskCommunityDatabase.getInstance(context)
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // Re-reads categData from the database and pushes only the topic label; the follower count
        // and follow button keep their current state.
        if (hasHeader && categoryId != null) {
            categData = DeskCommunityDatabase.getInstance(context).deskCommunityCategoryDAO().getCategory(categoryId)
            topicLabelView?.let { label->
                label.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_label_sing, R.string.DeskPortal_Community_topic_label_multi,
                    deskCommonUtil.getFormattedCount(categData?.postCount.toString()),
                    if (categData?.postCount == null) 0 else categData!!.postCount))
                uiHandler?.updateSegmentItemUI(
                    ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader,
                    label
                )
            }
        }
    }

    /**
     * With a clicked id, that id is sent as the category and the current one as its subcategory;
     * without one, the current id is sent as the category. The result goes back under
     * "reqCommunityCategId".
     */
    fun syncCategIdToSideMenu(clickedCategId: String?, currentSelectedCategId: String?) {
        val bundle = Bundle()
            clickedCategId?.run {
                bundle.putString("communityCategId", clickedCategId)
                bundle.putString("communitySubCategoryId", currentSelectedCategId)
            } ?: run {
                bundle.putString("communityCategId", currentSelectedCategId)
            }
        navHandler?.setResult("reqCommunityCategId", bundle)
    }
}
