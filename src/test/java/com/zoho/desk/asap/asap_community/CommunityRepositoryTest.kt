/*
 * Runs CommunityRepository against a portal under Robolectric, checking what it downloads and what
 * it caches. Each test starts from a newly built repository and community database and loads the
 * root categories first. Sub-forums are then read from the local database, and topics and comments
 * are read through the repository. Answers arrive through callbacks on the main looper, so each
 * call is followed by await, which idles that looper until a callback has stored its result. Tests
 * that write topics or comments first sign in with an address made unique by System.nanoTime.
 */
package com.zoho.desk.asap.asap_community

import android.content.Context
import android.os.Looper
import com.zoho.desk.asap.api.PortalTestBase
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import com.zoho.desk.asap.asap_community.repositorys.AddCommentCallback
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The community repository against the portal stand-in: categories, the configured community category, topics. */
@RunWith(RobolectricTestRunner::class)
class CommunityRepositoryTest : PortalTestBase() {

    /**
     * Rebuilt before every test by freshRepository, so no test sees another test's cached
     * categories or topics.
     */
    private lateinit var repository: CommunityRepository

    @Before
    fun freshRepository() {
        // Clearing both singletons makes getInstance build a new repository over a new database;
        // the configured-category test calls this again after changing the preference.
        ReflectionHelpers.setStaticField(CommunityRepository::class.java, "instance", null)
        ReflectionHelpers.setStaticField(DeskCommunityDatabase::class.java, "instance", null)
        repository = CommunityRepository.factory.getInstance(context)
    }

    /**
     * Polls read, idling the main looper and sleeping 10 ms between tries, and fails after 20
     * seconds. Null means "no answer yet", so a callback can't report a null result; read is
     * called once more for the return value, so it must keep returning what it stored.
     */
    private fun <T> await(read: () -> T?): T {
        val end = System.currentTimeMillis() + 20000
        while (read() == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            if (System.currentTimeMillis() > end) throw AssertionError("no callback")
        }
        return read()!!
    }

    /** The categories the download reports (not the cached first answer), or its error. */
    private fun loadCategories(): Pair<List<CommunityCategoryEntity>?, ZDPortalException?> {
        var result: Pair<List<CommunityCategoryEntity>?, ZDPortalException?>? = null
        // The success callback may run twice, first with the cached list and then with the
        // downloaded one; only the downloaded list (or the failure) is kept.
        repository.loadRootCategories({ list, cached -> if (!cached) result = Pair(list, null) }, { result = Pair(null, it) })
        return await { result }
    }

    @Test
    fun rootCategoriesAreListedWithTheirTopicsAndSubForums() {
        val roots = loadCategories().first!!
        val names = roots.map { it.name }
        assertTrue(names.containsAll(listOf("General discussion", "Bug reports")))
        assertFalse(names.contains("Strategy tips")) // a sub-forum of General discussion
        assertEquals(1, roots.first { it.name == "General discussion" }.subForumCount)

        // single() requires General discussion to have exactly one child category stored locally
        // by the load above.
        val tips = repository.database.getChildCategories(roots.first { it.name == "General discussion" }.id).single()
        assertEquals("Strategy tips", tips.name)
        var topics: List<String>? = null
        // Page 1; the sub-forum is expected to hold exactly the one topic.
        repository.fetchTopics(categoryId = tips.id, type = null, from = 1, onSuccess = { list, _, _ -> topics = list.map { it.subject!! } }, onFailure = { throw it })
        assertEquals(listOf("Best opening moves"), await { topics })
    }

    @Test
    fun aConfiguredCommunityCategoryIsTheOnlyOneListedAndAnUnknownOneListsNone() {
        val bugs = loadCategories().first!!.first { it.name == "Bug reports" }.id
        val prefs = context.getSharedPreferences("zdportal_prefs", Context.MODE_PRIVATE)

        prefs.edit().putString("communityCategoryId", bugs).commit()
        // Rebuilding after the preference is written means the new repository starts with nothing
        // cached from the unrestricted load.
        freshRepository() // nothing cached yet
        assertEquals(listOf("Bug reports"), loadCategories().first!!.map { it.name })

        prefs.edit().putString("communityCategoryId", "999999").commit()
        val refused = loadCategories()
        assertEquals(null, refused.first)
        // An unknown configured category yields no list and error code 104, rather than an empty
        // list.
        assertEquals(104, refused.second!!.errorCode)
    }

    @Test
    fun aTopicWithAnEmptyTitleIsRefusedAndAFilledOneIsListedInItsCategory() {
        signIn("community." + System.nanoTime() + "@example.org")
        val bugs = loadCategories().first!!.first { it.name == "Bug reports" }.id
        fun upload(subject: String): Pair<CommunityTopic?, ZDPortalException?> {
            var result: Pair<CommunityTopic?, ZDPortalException?>? = null
            // A subject made only of spaces is refused with code 400, so blank subjects don't
            // count as filled.
            repository.uploadTopic({ result = Pair(it, null) }, { result = Pair(null, it) }, null, subject, "The level map is empty.",
                "PROBLEM", arrayListOf(), bugs, false, false, arrayListOf(), false)
            return await { result }
        }
        assertEquals(400, upload("  ").second!!.errorCode)

        // The nanoTime suffix keeps this run's topic distinguishable among topics earlier runs
        // left in the category.
        val subject = "Empty map " + System.nanoTime()
        val topic = upload(subject).first!!
        assertEquals(subject, topic.subject)
        var topics: List<String>? = null
        repository.fetchTopics(categoryId = bugs, type = null, from = 1, onSuccess = { list, _, _ -> topics = list.map { it.subject!! } }, onFailure = { throw it })
        assertTrue(await { topics }.contains(subject))
        // the category's topics stay as other tests and later runs count them
        var deleted: Boolean? = null
        repository.deleteTopic(topic.id!!, bugs, false, { deleted = true }, { throw it })
        assertTrue(await { deleted })
    }

    @Test
    fun aCommentAddedToATopicIsCountedOnTheCachedTopicAndListedWithItsComments() {
        signIn("commenter." + System.nanoTime() + "@example.org")
        val tips = repository.database.getChildCategories(loadCategories().first!!.first { it.name == "General discussion" }.id).single()
        var topicId: String? = null
        // useCache = true stores the listed topic in the topic DAO, which the comment count below
        // is read from; single() expects exactly one topic.
        repository.fetchTopics(categoryId = tips.id, type = null, from = 1, useCache = true, onSuccess = { list, _, _ -> topicId = list.single().id }, onFailure = { throw it })
        val id = await { topicId }
        val before = repository.database.deskCommunityTopicDAO().getTopic(id).commentCount!!.toInt()

        val content = "Open with the corner piece " + System.nanoTime()
        var added: String? = null
        // AddCommentCallback is handed the repository and topic id, so a successful comment also
        // raises the cached topic's comment count by exactly one.
        ZDPortalCommunityAPI.addTopicComment(AddCommentCallback(repository, id, null, { added = it.content }, { throw it!! }), hashMapOf("content" to content), id, null)
        assertEquals(content, await { added })
        assertEquals(before + 1, repository.database.deskCommunityTopicDAO().getTopic(id).commentCount!!.toInt())

        var comments: List<String>? = null
        repository.getTopicComments(1, id, { list, _ -> comments = list.map { it.content!! } }, { throw it })
        assertTrue(await { comments }.contains(content))
    }
}
