/*
 * Exercises the SDK's community calls: category listing, topic listing, adding, deleting and
 * voting on topics, and topic comments. Each helper wraps one static community API call in a
 * Result and blocks until its callback arrives. Category and topic reads run without a user. Tests
 * that write first call newUser, which signs in a brand-new user and returns the category they
 * post into. Every topic a test creates is deleted as its last step, after all its checks have
 * passed.
 */
package com.zoho.desk.asap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.response.DeskTopicsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The community calls against the portal stand-in's categories and topics. */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalCommunityAPITest extends PortalTestBase {

    /**
     * Returns the root categories. Sub-categories are reached through getChild on each root.
     */
    private List<CommunityCategory> categories() throws Exception {
        Result<CommunityCategoriesList> r = new Result<>();
        ZDPortalCommunityAPI.getCommunityCategories(new ZDPortalCallback.CommunityCategoriesCallback() {
            @Override public void onCommunityCategoriesDownloaded(CommunityCategoriesList list) { r.ok(list); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, null);
        return r.get().getData();
    }

    /**
     * Asks for the first page of topics, at most 25 starting from 1, and keeps only their subjects
     * in the order the portal returns them. The empty-title test relies on a new topic coming
     * first in this list.
     */
    private List<String> subjectsIn(String categoryId) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("from", "1");
        params.put("limit", "25");
        Result<DeskTopicsList> r = new Result<>();
        ZDPortalCommunityAPI.getTopics(new ZDPortalCallback.CommunityTopicsCallback() {
            @Override public void onCommunityTopicsDownloaded(DeskTopicsList list) { r.ok(list); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, params);
        List<String> subjects = new ArrayList<>();
        for (CommunityTopic t : r.get().getData()) subjects.add(t.getSubject());
        return subjects;
    }

    /**
     * Returns the pending Result rather than its value, so a caller can pick get for success or
     * errorCode for a refusal. Every topic is posted as a QUESTION with the same content.
     */
    private Result<CommunityTopic> addTopic(String subject, String categoryId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("subject", subject);
        data.put("content", "Where is the secret door?");
        data.put("categoryId", categoryId);
        data.put("type", "QUESTION");
        Result<CommunityTopic> r = new Result<>();
        ZDPortalCommunityAPI.addTopic(new ZDPortalCallback.CommunityAddTopicCallback() {
            @Override public void onTopicAdded(CommunityTopic t) { r.ok(t); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, data, null);
        return r;
    }

    /**
     * Blocks for the topic's details. Tests read like and comment counts from them.
     */
    private CommunityTopic details(String topicId) throws Exception {
        Result<CommunityTopic> r = new Result<>();
        ZDPortalCommunityAPI.getTopicDetails(new ZDPortalCallback.CommunityTopicDetailsCallback() {
            @Override public void onCommunityTopicDetailsDownloaded(CommunityTopic t) { r.ok(t); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, topicId, null);
        return r.get();
    }

    /**
     * Returns the pending Result, so a repeated vote can be checked for its error code.
     */
    private Result<Boolean> vote(String topicId) {
        Result<Boolean> r = new Result<>();
        ZDPortalCommunityAPI.voteTopic(new ZDPortalCallback.CommunityVoteTopicCallback() {
            @Override public void onTopicVoted() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, topicId, null);
        return r;
    }

    /** The category's topics stay as other tests and later runs count them. */
    private static void delete(String topicId) throws Exception {
        // Asserts success, so a topic that cannot be removed shows up as a failing test.
        Result<Boolean> r = new Result<>();
        ZDPortalCommunityAPI.deleteTopic(new ZDPortalCallback.CommunityDeleteTopicCallback() {
            @Override public void onTopicDeleted() { r.ok(true); }

            @Override public void onException(ZDPortalException e) { r.fail(e); }
        }, topicId, null);
        assertTrue(r.get());
    }

    /**
     * Signs in a new user and returns the id of the second root category, the one topic-writing
     * tests post into. This depends on the order in which the portal lists its categories.
     */
    private String newUser() throws Exception {
        signIn("member." + System.nanoTime() + "@example.org"); // a new user each run: the stand-in keeps topics
        return categories().get(1).getId(); // Bug reports
    }

    @Test
    public void categoriesWithSubCategoriesListTheirTopics() throws Exception {
        // At least two roots are needed, because newUser reads index 1.
        List<CommunityCategory> roots = categories();
        assertTrue(roots.size() >= 2);
        CommunityCategory general = roots.get(0);
        assertEquals("Strategy tips", general.getChild().get(0).getName());
        // a category's topics include its sub-categories'
        List<String> subjects = subjectsIn(general.getId());
        assertTrue(subjects.contains("Welcome to the community"));
        assertTrue(subjects.contains("Best opening moves"));
        // The sub-category's own list holds only its topic. So the parent's list is the union of
        // both, not either one alone.
        assertEquals(List.of("Best opening moves"), subjectsIn(general.getChild().get(0).getId()));
    }

    @Test
    public void topicWithEmptyTitleIsRefusedAndAFilledOneIsListed() throws Exception {
        String bugs = newUser();
        // A subject of only spaces is refused with 400, so blank counts as empty and not only
        // length zero.
        assertEquals(400, addTopic("  ", bugs).errorCode());
        CommunityTopic topic = addTopic("Door will not open", bugs).get();
        // A new topic is published at once, with no moderation step.
        assertEquals("PUBLISHED", topic.getStatus());
        assertEquals("Door will not open", subjectsIn(bugs).get(0));
        delete(topic.getId());
    }

    @Test
    public void commentIsStoredAndShownWithTheTopic() throws Exception {
        // Because the user is new, this user starts with no comments or votes on the topic.
        String topicId = addTopic("Lost my sword", newUser()).get().getId();
        HashMap<String, Object> data = new HashMap<>();
        data.put("content", "Same here");
        Result<CommunityTopicComment> added = new Result<>();
        ZDPortalCommunityAPI.addTopicComment(new ZDPortalCallback.CommunityAddCommentCallback() {
            @Override public void onTopicCommentAdded(CommunityTopicComment c) { added.ok(c); }

            @Override public void onException(ZDPortalException e) { added.fail(e); }
        }, data, topicId, null);
        // The returned comment echoes the content sent.
        assertEquals("Same here", added.get().getContent());

        Result<List<CommunityTopicComment>> comments = new Result<>();
        ZDPortalCommunityAPI.getTopicComments(new ZDPortalCallback.CommunityTopicCommentsCallback() {
            @Override public void onCommunityTopicCommentsDownloaded(List<CommunityTopicComment> list) { comments.ok(list); }

            @Override public void onException(ZDPortalException e) { comments.fail(e); }
        }, topicId, null);
        // The listed comment has the same id as the one just added. The topic's details then count
        // it: one comment added gives a count of 1.
        assertEquals(added.get().getId(), comments.get().get(0).getId());
        assertEquals("Same here", comments.get().get(0).getContent());
        assertEquals(1, details(topicId).getCommentCount());
        delete(topicId);
    }

    @Test
    public void voteIsCountedOncePerUser() throws Exception {
        String topicId = addTopic("Add a night mode", newUser()).get().getId();
        assertTrue(vote(topicId).get());
        CommunityTopic topic = details(topicId);
        // One vote from this user raises the like count from 0 to 1 and marks the topic as voted
        // for them.
        assertEquals(1, topic.getLikeCount());
        assertTrue(topic.isVoted());
        // A second vote from the same user is refused with 400, and the count stays at 1.
        assertEquals(400, vote(topicId).errorCode());
        assertEquals(1, details(topicId).getLikeCount());
        delete(topicId);
    }
}
