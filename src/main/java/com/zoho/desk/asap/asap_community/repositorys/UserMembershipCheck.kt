/*
 * Reports to onResult whether userId is among the users in the repository's users list, treating a
 * missing list or missing data as false.
 */
package com.zoho.desk.asap.asap_community.repositorys

class UserMembershipCheck(
    private val repository: CommunityRepository,
    private val userId: String,
    private val onResult: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        val memberList = repository.usersList?.data?.any { it.id == userId }
        if (memberList == true) onResult(true)
        else onResult(false)
    }
}
