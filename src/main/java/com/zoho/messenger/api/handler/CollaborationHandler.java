/*
 * Implements ChatInterface with an empty body for each callback it overrides, so every event sent
 * to a CollaborationHandler is received and ignored, and no state is created or modified. With no
 * fields and a public constructor taking no arguments, it can be instantiated freely. Being
 * non-final, it lets a subclass override only the events it needs while the remaining callbacks
 * stay silent no-ops. No calling order is required.
 */
package com.zoho.messenger.api.handler;

import com.zoho.messenger.api.constants.UserStatus;

import java.util.ArrayList;
import java.util.Hashtable;

public class CollaborationHandler  implements ChatInterface{

    public CollaborationHandler() {
    }

    @Override
    public void onInvite(String chid, String inviterId, String inviterName) {
	
    }

    @Override
    public void onRemove(String remover, String chid, String title) {
	
    }

    /**
     * Unlike onAttachment's primitive boolean, cflag here is a boxed Boolean, so a null value is
     * passed through untouched and never unboxed.
     */
    @Override
    public void onMessage(String mid, String chid, String sender, String name, Object data, String type,
                          String localMsgId, String title, Boolean cflag, String channelType,
                          Object parts, String msgImage, Hashtable tags) {

    }

    @Override
    public void onMembersAdded(String chid, String title, String adder, ArrayList members, String adderMemberId
            , String channelType) {

    }

    /**
     * Mirrors onMembersAdded with a remover in place of an adder; members is a raw ArrayList that
     * is never read here.
     */
    @Override
    public void onMembersDeleted(String chid, String title, String remover, ArrayList members, String removerMemberId
            , String channelType) {

    }

    @Override
    public void onInfoMessage(String mid, String chid, String local_msg_id, String msg_text, String sender_name
            , String type, Object content, String msg_image, String channel, Object read_receipt, String channelType,
                              String time, Object parts) {

    }

    @Override
    public void onJoin(String chid, String joiner, String joinerMemberId, ArrayList members,
                       String channel, String channelType, String title, Hashtable tags) {

    }

    @Override
    public void onTextEntered(String chid, String name) {
	
    }

    @Override
    public void onIdle(String chid, String name) {
	
    }

    @Override
    public void onMemberIn(String chid, String userid, String userName, UserStatus status) {
	
    }

    @Override
    public void onMemberOut(String chid, String userid, String userName, UserStatus status) {
	
    }

    @Override
    public void onAttachment(String mid, String sender, String senderName, Object data, String type,
                             String localMsgId, String title, String msgDesc, boolean cflag,
                             String msgImage,String channel, Object parts, String channelType, Hashtable tags) {
    }

    @Override
    public void onTyping(String chid, String name) {
    }

    @Override
    public void onTitleChange(String sender, String senderId, String title, String channelType) {

    }
}
