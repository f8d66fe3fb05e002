// Stand-in for the messenger library's chat event interface (not served by any registry): the events its handlers implement.
package com.zoho.messenger.api.handler;

import com.zoho.messenger.api.constants.UserStatus;

import java.util.ArrayList;
import java.util.Hashtable;

public interface ChatInterface {
    void onInvite(String chid, String inviterId, String inviterName);

    void onRemove(String remover, String chid, String title);

    void onMessage(String mid, String chid, String sender, String name, Object data, String type, String localMsgId,
                   String title, Boolean cflag, String channelType, Object parts, String msgImage, Hashtable tags);

    void onMembersAdded(String chid, String title, String adder, ArrayList members, String adderMemberId, String channelType);

    void onMembersDeleted(String chid, String title, String remover, ArrayList members, String removerMemberId, String channelType);

    void onInfoMessage(String mid, String chid, String local_msg_id, String msg_text, String sender_name, String type,
                       Object content, String msg_image, String channel, Object read_receipt, String channelType, String time,
                       Object parts);

    void onJoin(String chid, String joiner, String joinerMemberId, ArrayList members, String channel, String channelType,
                String title, Hashtable tags);

    void onTextEntered(String chid, String name);

    void onIdle(String chid, String name);

    void onMemberIn(String chid, String userid, String userName, UserStatus status);

    void onMemberOut(String chid, String userid, String userName, UserStatus status);

    void onAttachment(String mid, String sender, String senderName, Object data, String type, String localMsgId, String title,
                      String msgDesc, boolean cflag, String msgImage, String channel, Object parts, String channelType, Hashtable tags);

    void onTyping(String chid, String name);

    void onTitleChange(String sender, String senderId, String title, String channelType);
}
