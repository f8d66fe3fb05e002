/*
 * Gson type token for deserializing JSON into a TopicEntity.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class TopicEntityType : TypeToken<TopicEntity>()
