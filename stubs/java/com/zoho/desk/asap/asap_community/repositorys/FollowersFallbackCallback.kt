// Stand-in for the help-desk SDK's FollowersFallbackCallback: tells whether a user is among the followed users the repository holds.
package com.zoho.desk.asap.asap_community.repositorys

class FollowersFallbackCallback(
    private val repository: CommunityRepository,
    private val userId: String?,
    private val onResult: (Boolean?) -> Unit
) : () -> Unit {
    override fun invoke() {
        onResult(repository.usersList?.data?.any { it.id == userId } == true)
    }
}
