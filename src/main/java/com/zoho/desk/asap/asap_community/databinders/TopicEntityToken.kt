/*
 * Gson type token that carries the TopicEntity type for deserialization.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class TopicEntityToken : TypeToken<TopicEntity>()
