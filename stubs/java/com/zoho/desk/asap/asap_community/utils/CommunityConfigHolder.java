// Stand-in for the help-desk SDK's CommunityConfigHolder: the community settings and the topic type / status labels and icons.
package com.zoho.desk.asap.asap_community.utils;

import android.content.Context;
import android.graphics.Color;

import com.zoho.desk.asap.asap_community.R;

import kotlin.Pair;

public class CommunityConfigHolder {
    private static CommunityConfigHolder instance;
    private ZDPCommunityConfiguration communityConfiguration;

    public static synchronized CommunityConfigHolder getInstance() {
        if (instance == null) instance = new CommunityConfigHolder();
        return instance;
    }

    public ZDPCommunityConfiguration getCommunityConfiguration() {
        return communityConfiguration;
    }

    public void setCommunityConfiguration(ZDPCommunityConfiguration configuration) {
        communityConfiguration = configuration;
    }

    /** The icon and the colour of a topic type (QUESTION, IDEA, PROBLEM, DISCUSSION, ANNOUNCEMENT). */
    public Pair<Integer, Integer> getTypeIconAndColor(String type) {
        int color;
        if ("QUESTION".equals(type)) color = Color.parseColor("#0071E5");
        else if ("IDEA".equals(type)) color = Color.parseColor("#E5A000");
        else if ("PROBLEM".equals(type)) color = Color.parseColor("#E53935");
        else if ("ANNOUNCEMENT".equals(type)) color = Color.parseColor("#8E24AA");
        else color = Color.parseColor("#2E7D32");
        return new Pair<>(R.drawable.zdp_ic_topic_type, color);
    }

    /** The label of a topic type, as the add-topic form names it. */
    public String getTopicType(Context context, String type) {
        if (type == null) return null;
        return labelOf(context, "DeskPortal_Community_topic_type_" + type.toLowerCase(), type);
    }

    /** The label of a topic status (SOLVED, UNANSWERED, ...); null for none. */
    public String getStatusLabel(Context context, String label) {
        if (label == null) return null;
        return labelOf(context, "DeskPortal_Community_topic_status_" + label.toUpperCase(), label);
    }

    private static String labelOf(Context context, String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? fallback : context.getString(id);
    }
}
