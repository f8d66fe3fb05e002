// Stand-in for the help-desk SDK's community cache database (DeskCommunityDatabase): categories and topics kept in memory.
package com.zoho.desk.asap.asap_community.localdata;

import android.content.Context;

import com.google.gson.Gson;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity;
import com.zoho.desk.asap.asap_community.entities.TopicEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

public class DeskCommunityDatabase {
    private static DeskCommunityDatabase instance;

    private final List<CommunityCategoryEntity> categories = new ArrayList<>();
    private final List<TopicEntity> topics = new ArrayList<>();
    private final Dao dao = new Dao();
    private final Gson gson = new Gson();

    public static synchronized DeskCommunityDatabase getInstance(Context context) {
        if (instance == null) instance = new DeskCommunityDatabase();
        return instance;
    }

    public Dao deskCommunityCategoryDAO() {
        return dao;
    }

    public Dao deskCommunityTopicDAO() {
        return dao;
    }

    /** The downloaded categories and their sub-categories as rows (added to into). */
    public ArrayList<CommunityCategoryEntity> toCategoryEntities(List<CommunityCategory> list, ArrayList<CommunityCategoryEntity> into) {
        for (CommunityCategory category : list) {
            CommunityCategoryEntity entity = gson.fromJson(gson.toJson(category), CommunityCategoryEntity.class);
            entity.setSubForumCount(category.getChild() == null ? 0 : category.getChild().size());
            into.add(entity);
            if (category.getChild() != null) toCategoryEntities(category.getChild(), into);
        }
        return into;
    }

    /** The categories under parentId (null: the root categories). */
    public synchronized List<CommunityCategoryEntity> getCommunityCategories(String parentId) {
        List<CommunityCategoryEntity> found = new ArrayList<>();
        for (CommunityCategoryEntity c : categories) {
            if (parentId == null ? c.getParentCategoryId() == null : parentId.equals(c.getParentCategoryId())) found.add(c);
        }
        return found;
    }

    public List<CommunityCategoryEntity> getChildCategories(String categoryId) {
        return getCommunityCategories(categoryId);
    }

    public class Dao {
        public Flowable<List<CommunityCategoryEntity>> getViewableCommunityRootCategoriesFlowable() {
            // Emits the categories once and completes, so later inserts or deletes reach no
            // subscriber. A Room query that returns Flowable, as the SDK's database DAOs are,
            // emits again whenever its table changes.
            return Flowable.fromCallable(this::getRootCategories);
        }

        public List<CommunityCategoryEntity> getCommunityRootCategories() {
            return getRootCategories();
        }

        public List<CommunityCategoryEntity> getRootCategories() {
            return getCommunityCategories(null);
        }

        public List<CommunityCategoryEntity> getSubCategories(String categoryId) {
            return getCommunityCategories(categoryId);
        }

        /** The categories a topic can be posted in under parentId (null: the root ones): not locked, POST allowed. */
        public List<CommunityCategoryEntity> getPublicCommunityCategories(String parentId) {
            List<CommunityCategoryEntity> found = new ArrayList<>();
            for (CommunityCategoryEntity c : getCommunityCategories(parentId)) {
                if (!c.isLocked() && (c.getPermissions() == null || c.getPermissions().contains("POST"))) found.add(c);
            }
            return found;
        }

        public void deleteAllCategories() {
            synchronized (DeskCommunityDatabase.this) {
                categories.clear();
            }
        }

        public void insertCategories(List<CommunityCategoryEntity> list) {
            synchronized (DeskCommunityDatabase.this) {
                for (CommunityCategoryEntity c : list) {
                    categories.remove(getCategory(c.getId()));
                    categories.add(c);
                }
            }
        }

        public synchronized CommunityCategoryEntity getCategory(String categoryId) {
            synchronized (DeskCommunityDatabase.this) {
                for (CommunityCategoryEntity c : categories) if (c.getId().equals(categoryId)) return c;
            }
            return null;
        }

        public CommunityCategoryEntity getCategoryById(String categoryId) {
            return getCategory(categoryId);
        }

        public String getCategoryName(String categoryId) {
            CommunityCategoryEntity c = getCategory(categoryId);
            return c == null ? null : c.getName();
        }

        public void updateCategory(CommunityCategoryEntity entity) {
            insertCategories(List.of(entity));
        }

        public void updateFollowed(String categoryId) {
            CommunityCategoryEntity c = getCategory(categoryId);
            if (c != null) c.setFollowing(true);
        }

        public void setCategoryModified(String categoryId, boolean modified) {
            CommunityCategoryEntity c = getCategory(categoryId);
            if (c != null) c.setModified(modified);
        }

        public int getTopicsCount(String categoryId) {
            CommunityCategoryEntity c = getCategory(categoryId);
            return c == null ? 0 : c.getPostCount();
        }

        /** The cached topics of the category that can be shown (published ones). */
        public int getViewableTopicsCount(String categoryId) {
            int count = 0;
            for (TopicEntity t : getTopics(categoryId, null, null)) if (!t.isDraft()) count++;
            return count;
        }

        public List<TopicEntity> getTopics(String categoryId, String type, String label) {
            List<TopicEntity> found = new ArrayList<>();
            synchronized (DeskCommunityDatabase.this) {
                for (TopicEntity t : topics) {
                    if (categoryId != null && !categoryId.equals("-1") && !categoryId.equals(t.getCategoryId())) continue;
                    if (type != null && !type.equals(t.getType())) continue;
                    if (label != null && !label.equals(t.getLabel())) continue;
                    found.add(t);
                }
            }
            return found;
        }

        public TopicEntity getTopic(String topicId) {
            synchronized (DeskCommunityDatabase.this) {
                for (TopicEntity t : topics) if (t.getId().equals(topicId)) return t;
            }
            return null;
        }

        public void insertTopics(List<TopicEntity> list) {
            synchronized (DeskCommunityDatabase.this) {
                for (TopicEntity t : list) {
                    int at = topics.indexOf(getTopic(t.getId()));
                    if (at >= 0) topics.set(at, t);
                    else topics.add(t);
                }
            }
        }

        public void insertTopicDetails(String topicId, TopicEntity topic) {
            topic.setDetailsFetched(true);
            insertTopics(List.of(topic));
        }

        public void updateTopic(String topicId, TopicEntity topic) {
            insertTopics(List.of(topic));
        }

        public void deleteTopic(String topicId) {
            synchronized (DeskCommunityDatabase.this) {
                topics.remove(getTopic(topicId));
            }
        }

        /** Drops the cached topics of a list (its category, or all for none / -1). */
        public void deleteTopics(String categoryId) {
            synchronized (DeskCommunityDatabase.this) {
                topics.removeAll(getTopics(categoryId, null, null));
            }
        }

        public void deleteCachedTopics(String categoryId, String type, String label) {
            synchronized (DeskCommunityDatabase.this) {
                topics.removeAll(getTopics(categoryId, type, label));
            }
        }

        public void updateTopicVoted(String topicId) {
            TopicEntity t = getTopic(topicId);
            if (t == null) return;
            t.setVoted(!t.isVoted());
            int likes = t.getLikeCount() == null ? 0 : Integer.parseInt(t.getLikeCount());
            t.setLikeCount(String.valueOf(t.isVoted() ? likes + 1 : Math.max(0, likes - 1)));
        }

        public void updateCommentCount(String topicId, String count, String commentTime) {
            TopicEntity t = getTopic(topicId);
            if (t == null) return;
            t.setCommentCount(count);
            if (commentTime != null) t.setLatestCommentTime(commentTime);
        }

        public void setTopicCommented(String topicId, boolean commented) {
            TopicEntity t = getTopic(topicId);
            if (t == null || !commented) return;
            int count = t.getCommentCount() == null ? 0 : Integer.parseInt(t.getCommentCount());
            t.setCommentCount(String.valueOf(count + 1));
        }
    }
}
