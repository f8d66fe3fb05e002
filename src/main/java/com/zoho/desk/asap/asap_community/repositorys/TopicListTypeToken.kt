/*
 * Gives Gson the ArrayList<TopicEntity> type so that a JSON array parses into a typed list.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class TopicListTypeToken: TypeToken<ArrayList<TopicEntity>>()
