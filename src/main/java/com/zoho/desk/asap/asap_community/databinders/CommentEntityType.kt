/*
 * Gson type token that lets JSON be deserialized into a CommunityTopicCommentEntity.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

class CommentEntityType : TypeToken<CommunityTopicCommentEntity>()
