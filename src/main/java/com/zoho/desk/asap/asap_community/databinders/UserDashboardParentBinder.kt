/*
 * Drives a community user profile screen. initialize reads the user from a JSON argument, decides
 * whether a follow option may be shown, and asks the UI handler to render four segments. The
 * header request loads the community details for that user. When following is allowed, it also
 * works out whether the signed-in user already follows them, from the repository's cached list or
 * after fetching the followed users. bindTopNavigation keeps the follow icon and label views so
 * that updateFollow can redraw them later, and doPerform toggles the follow state at once and
 * reverts it if the request fails.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPCommunityUser
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.CommunityUserAdapter
import com.zoho.desk.asap.asap_community.repositorys.FollowUserListCallback
import com.zoho.desk.asap.asap_community.repositorys.FollowersFallbackCallback
import com.zoho.desk.asap.asap_community.repositorys.UsersCallbackAdapter
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class UserDashboardParentBinder(context: Context) : ZDPortalDetailsBinder(context) {
    private val communityAPIRepo = CommunityRepository.factory.getInstance(context)
    private var userData : ASAPUser? = null
    private var communityUser : ASAPCommunityUser? = null
    private var canShowFollowOption: Boolean = false
    /**
     * Set only in bindTopNavigation. Until both view references are set, updateFollow changes
     * nothing.
     */
    private var followIconView : ZPlatformViewData? = null
    private var followLabelView : ZPlatformViewData? = null
    private var isFollowing = false
    /**
     * Blocks a second follow click while a follow or unfollow request is pending. It is cleared
     * both by the success toast lambda and by the error callback.
     */
    private var isFollowApiTriggered = false


    companion object {
        @Deprecated("")
        const val SCREEN_DASHBOARD = "dashboard"
        @Deprecated("")
        const val SCREEN_ACTIVITY = "activity"
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Clicks that arrive while a request is pending are ignored, so the state cannot be
        // toggled twice before the server answers.
        if(actionKey == "onFollowClick" && !isFollowApiTriggered){
            // The state flips before the request so the UI changes immediately. isFollow captures
            // the new value: going from false to true calls followUser, and going from true to
            // false calls unFollowUser.
            isFollowing = !isFollowing
            updateFollow()
            isFollowApiTriggered = true
            val contactId = userData?.id
            val isFollow = isFollowing
            // Reads isFollowing when it runs rather than the captured isFollow, so the toast
            // describes whatever state is current at that moment.
            val toastMsg : (() -> Unit) = {
                isFollowApiTriggered = false
                uiHandler?.showToast(deskCommonUtil.getString(context, if(isFollowing) R.string.DeskPortal_Toastmsg_user_follow else R.string.DeskPortal_Toastmsg_user_unfollow))
            }
            val callback: FollowUserListCallback =
                FollowUserListCallback({ e: ZDPortalException? ->
                    isFollowApiTriggered = false
                    // On failure the earlier toggle is reverted and redrawn, so the icon and label
                    // show the previous state again. A toast appears only if checkAndGetErrorMsg
                    // returns a message.
                    isFollowing = !isFollowing
                    updateFollow()
                    zdpCommonUtil.checkAndGetErrorMsg(
                        e,
                        serverErrorHeaderRes
                    )?.let { uiHandler?.showToast(it) }
                }, communityAPIRepo, toastMsg, isFollow, contactId)
            if(isFollow){
                ZDPortalUsersAPI.followUser(contactId, callback, hashMapOf())
            } else {
                ZDPortalUsersAPI.unFollowUser(contactId, callback, hashMapOf())
            }
        }
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (contentPattern: ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // If userData or its id is null, no details request is made, and neither onHeaderSuccess
        // nor onFail is called.
        userData?.id?.let {
            ZDPortalUsersAPI.getUserDetails(
                it, CommunityUserAdapter({ e ->
                    invokeOnFail(onFail, e)
                }, { user ->
                    communityUser = user
                    // The header pattern carries only an empty string. bindItems reads the loaded
                    // details from communityUser.
                    onHeaderSuccess(ZPlatformContentPatternData(""))
                }), hashMapOf()
            )
        }
        if(canShowFollowOption) {
            val contactId = userData?.id
            // Used directly when the repository already holds followed users, and otherwise handed
            // to UsersCallbackAdapter.
            val usersCallback = FollowersFallbackCallback(communityAPIRepo, contactId) { isFollow ->
                if (isFollow != isFollowing) {
                    // A null isFollow counts as not following, because only an exact true sets
                    // isFollowing.
                    isFollowing = isFollow == true
                    updateFollow()
                }
            }
            val usersLiveData = communityAPIRepo.usersList
            // A null or empty cached list triggers a fetch of the followed users first. A
            // non-empty list is checked at once through usersCallback.
            if (usersLiveData?.data.isNullOrEmpty()) {
                ZDPortalUsersAPI.myFollowedUsers(
                    UsersCallbackAdapter(
                        {  isFollow ->
                            if (isFollow != isFollowing) {
                                isFollowing = isFollow == true
                                updateFollow()
                            }
                        }, communityAPIRepo, usersCallback
                    ),
                    hashMapOf()
                )
            } else {
                usersCallback.invoke()
            }
        }
    }


    private fun updateFollow(){
        // Both views are required, because the segment update below always sends the icon and the
        // label together.
        if(followIconView != null && followLabelView != null){
            followIconView?.setImageData(null, deskCommonUtil.getDrawable(context, if(isFollowing) R.drawable.zdp_ic_select else R.drawable.zdp_ic_add), null, null)
            followLabelView?.setData(deskCommonUtil.getString(context, if(isFollowing) R.string.DeskPortal_Community_Options_following else R.string.DeskPortal_Community_Options_follow), null, null)
            // Sends both views to the top navigation bar segment so the new icon and text are
            // shown.
            uiHandler?.updateSegmentItemUI(ZPSegmentType.topNavigationBar, listOf(followIconView!!, followLabelView!!))
        }
    }


    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "zpContributorImage" -> {
                    it.setImageData(deskCommonUtil.getPlaceHolderText(userData?.name), null, userData?.photoURL, null)
                }

                "zpContributorName" -> {
                    it.setData(userData?.name, null, null)
                }

                "zpContributorLabel" -> {
                    // The label row is hidden when the user has no label name and shown otherwise.
                    it.setHide(userData?.label?.name == null)
                    it.setData(userData?.label?.name, null, null)
                }

                "zpMemberStartTime" -> {
                    // communityUser is set only after getUserDetails succeeds, so before that, or
                    // when the joining time is missing, the member-since row stays hidden.
                    if (communityUser?.joiningTime != null) {
                        // The elapsed years are turned into text and inserted into the
                        // member-since string.
                        it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_member_since, deskCommonUtil.calculateYearElapsed(context, communityUser?.joiningTime!!).toString()), null, null)
                    } else {
                        it.setHide(true)
                    }
                }
            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val items = super.bindTopNavigation(items)
        items?.forEach {
            if(it.key == "zpfollowicon"){
                followIconView = it
                // Both follow views are hidden when following is not allowed. Their initial look
                // reflects isFollowing as it stands at binding time.
                it.setHide(!canShowFollowOption)
                it.setImageData(null, deskCommonUtil.getDrawable(context, if(isFollowing) R.drawable.zdp_ic_select else R.drawable.zdp_ic_add), null, null)
            }
            if(it.key == "zpfollowlabel"){
                followLabelView = it
                it.setHide(!canShowFollowOption)
                it.setData(deskCommonUtil.getString(context, if(isFollowing) R.string.DeskPortal_Community_Options_following else R.string.DeskPortal_Community_Options_follow), null, null)
            }
        }
        return items
    }


    override fun getZPlatformViewPagerData(recordId: String, fieldName: String): ArrayList<ZPlatformPageContentPatternData>? {
        val bundle = Bundle()
        // Both pages share this one bundle. Under the key "userData" it holds only the user id,
        // not the JSON string that initialize receives under the same key.
        bundle.putString("userData", userData?.id)
        val pages = arrayListOf<ZPlatformPageContentPatternData>()
        pages.add(ZPlatformPageContentPatternData(SCREEN_DASHBOARD, "communityDashboardScreen", bundle, deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_dashboard)))
        pages.add(ZPlatformPageContentPatternData(SCREEN_ACTIVITY, "communityActivityScreen", bundle, deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_activity)))
        return pages
    }


    override fun initialize(arguments: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit, detailUIHandler: ZPlatformOnDetailUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(arguments, onSuccess, onFail, detailUIHandler, navigationHandler)
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Title_profile)
        val userDataString = arguments?.getString("userData")
        if(userDataString != null){
            userData = gson.fromJson(userDataString, ASAPUser::class.java)
        }
        // Follow is offered only to a signed-in user who is viewing someone else's profile. If no
        // user was parsed, a null id still differs from a non-null current user id, so this check
        // alone does not hide the option.
        canShowFollowOption = prefUtil.isUserSignedIn() && userData?.id != prefUtil.currentUserID
        // The top navigation bar is rendered first, and that is where bindTopNavigation captures
        // the follow views.
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.collapsingHeader)
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
        // Success is reported even when no user argument was given. In that case the header
        // request is skipped, because the id is null.
        onSuccess.invoke()
    }

    override fun retryAction() {
        super.retryAction()
        // After the base retry handling, the UI handler is asked to refresh the screen.
        uiHandler?.refresh()
    }


}
