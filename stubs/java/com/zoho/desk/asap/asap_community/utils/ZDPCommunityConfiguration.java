// Stand-in for the help-desk SDK's community settings (ZDPCommunityConfiguration): what a user may do with topics and replies.
package com.zoho.desk.asap.asap_community.utils;

public class ZDPCommunityConfiguration {
    private boolean topicEditAllowed = true;
    private boolean topicDeleteAllowed = true;
    private boolean replyAllowed = true;
    private boolean replyEditAllowed = true;
    private boolean replyDeleteAllowed = true;

    public boolean isTopicEditAllowed() { return topicEditAllowed; }
    public void setTopicEditAllowed(boolean allowed) { topicEditAllowed = allowed; }
    public boolean isTopicDeleteAllowed() { return topicDeleteAllowed; }
    public void setTopicDeleteAllowed(boolean allowed) { topicDeleteAllowed = allowed; }
    public boolean isReplyAllowed() { return replyAllowed; }
    public void setReplyAllowed(boolean allowed) { replyAllowed = allowed; }
    public boolean isReplyEditAllowed() { return replyEditAllowed; }
    public void setReplyEditAllowed(boolean allowed) { replyEditAllowed = allowed; }
    public boolean isReplyDeleteAllowed() { return replyDeleteAllowed; }
    public void setReplyDeleteAllowed(boolean allowed) { replyDeleteAllowed = allowed; }
}
