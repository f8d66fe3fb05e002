/*
 * Builds one HTML string from a conversation's messages, capped at 65535 characters.
 * getDescription drops INFO and DEFAULT messages. It renders the rest as styled chat bubbles with
 * avatar, sender name and time: outgoing messages whose HTML layouts carry a source or text,
 * incoming attachments, and other incoming messages. Bubbles are prepended one at a time, and the
 * walk stops at the first bubble that would push the total past the cap. getDateString formats
 * each message's UTC creation time for the bubble footer, and escape HTML-encodes most values
 * pasted into attributes and text.
 */
package com.zoho.desk.conversation.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zoho.desk.conversation.chat.ChatTextFactory;
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil;
import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.pojo.Layout;
import com.zoho.desk.conversation.pojo.Message;
import com.zoho.desk.conversation.pojo.ZDAttachment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ZDSubmitTicketUtil {

    /**
     * Returns the bubbles for messageList joined into one string, or an empty string when the list
     * is empty or nothing qualifies. Messages are visited in list order, but each bubble is
     * inserted at the front of desc, so the result runs in reverse list order: for m0, m1, m2 it
     * is m2, m1, m0. Messages whose direction is neither "out" nor "in" add nothing.
     */
    public static String getDescription(List<Message> messageList) {
        // The list is copied before reversing so the caller's list keeps its order.
        @SuppressWarnings({"unchecked", "RedundantCast"})
        ArrayList<Message> clonedList = (ArrayList<Message>) new ArrayList<>(messageList).clone();
        List<Message> messagesVal = new ArrayList<>();
        // Reversing here and then walking messagesVal from its last index cancel out, so
        // processing follows the original order, minus INFO messages.
        Collections.reverse(clonedList);
        for (int i = 0; i < clonedList.size(); i++) {
            Message message = clonedList.get(i);
            // INFO messages are removed before the size-limited walk, so they never count toward
            // the cap or stop it.
            if (!message.getChat().getType().equals("INFO")) {
                messagesVal.add(message);
            }
        }

        // Grows by prepending, so its length is the running total checked against the cap.
        StringBuilder desc = new StringBuilder();

        // True after a bubble fits under the cap. It turns false when a bubble would overflow, and
        // the check after each insert then ends the whole walk.
        boolean fileOverloaded = false;
        for (int i = messagesVal.size() - 1; i >= 0; i--) {
            Message message = messagesVal.get(i);

            Chat chat = message.getChat();

            // DEFAULT messages are skipped without ending the loop and without adding to the
            // length.
            if (!chat.getType().equals("DEFAULT")) {
                if (chat.getDirection().equals("out")) {
                    String msg = "";
                    Gson gson = new Gson();
                    // Only HTML layouts are read. A later HTML layout that has a source or text
                    // replaces msg, so the last such layout wins; a later layout with neither key
                    // keeps the earlier msg.
                    List<Layout> layouts = message.getLayouts();

                    for (Layout layout : layouts) {
                        if (layout.getType().equals("HTML")) {
                            // Gson fills a raw Hashtable from the layout's JSON content, so values
                            // come back as their JSON types, such as strings.
                            Hashtable<String, Object> content = gson.fromJson(layout.getContent(), Hashtable.class);
                            // A null parse leaves the layout loop at once and keeps whatever msg
                            // earlier layouts produced, possibly still empty.
                            if (content == null) {
                                break;
                            }
                            Object source = content.get("source");
                            Object text = content.get("text");
                            // With both keys the bubble shows text as a link to source. With only
                            // one key, that value's string is used alone.
                            if (source != null && text != null) {
                                msg = "<a href=\"" + escape(source) + "\">" + text + "</a>";
                            } else if (source != null) {
                                msg = source.toString();
                            } else if (text != null) {
                                msg = text.toString();
                            }
                        }
                    }
                    // An outgoing message without usable HTML content adds no bubble and uses none
                    // of the character cap.
                    if (!msg.isEmpty()) {
                        Chat msgInfo = message.getChat();
                        // Outgoing bubble: the actor's escaped photo URL as avatar, the escaped
                        // actor name, msg as built above, and the formatted creation time. Its
                        // border radius leaves the bottom-left corner small, which sets it apart
                        // from the incoming shape below.
                        String s = ChatTextFactory.newBuilder("<div style=\"width: 100%; margin-bottom: 10px; overflow: auto\">\n" +
                                        "            <div style=\"display: inline-block; font-size: 0; float: bottom\">\n" +
                                        "               <img src=\"")
                                .append(escape(message.getActor().getPhotoUrl()))
                                .append("\" alt=\"Avatar\" style=\"width:30px;border-radius: 50%;object-fit: contain;display: inline-block;\">" +
                                        "            </div>\n" +
                                        "            <div style=\"display: inline-block; max-width: 80%; margin-left: 10px\">\n" +
                                        "              <div style=\"\n" +
                                        "                  margin: 7px 8px;\n" +
                                        "                  color: #121212;\n" +
                                        "                  font-size: 0.875rem;\n" +
                                        "                  font-weight: 600;\n" +
                                        "                  line-height: 18px;\n" +
                                        "                \">\n")
                                .append(escape(message.getActor().getName()))
                                .append("\n" +
                                        "              </div>\n" +
                                        "              <div style=\"margin-bottom: 10px\">\n" +
                                        "                <div style=\"\n" +
                                        "                    display: inline-block;\n" +
                                        "                    padding: 6px 16px;\n" +
                                        "                    color: #121212;\n" +
                                        "                    background: #f6f8fb;\n" +
                                        "                    border-width: 1px;\n" +
                                        "                    border-style: solid;\n" +
                                        "                    border-color: #ebf0f5;\n" +
                                        "                    box-sizing: border-box;\n" +
                                        "                    border-radius: 20px 20px 20px 4px;\n" +
                                        "                  \">\n" +
                                        "                  <div style=\"\n" +
                                        "                      margin-bottom: 4px;\n" +
                                        "                      font-size: 0.875rem;\n" +
                                        "                      line-height: 20px;\n" +
                                        "                      letter-spacing: 0.2px;\n" +
                                        "                    \">\n")
                                .append(msg)
                                .append("\n" +
                                        "                  </div>\n" +
                                        "                  <div style=\"\n" +
                                        "                      color: #788190;\n" +
                                        "                      font-size: 0.75rem;\n" +
                                        "                      line-height: 20px;\n" +
                                        "                    \">\n")
                                .append(getDateString(msgInfo.getCreatedTime()))
                                .append("\n" +
                                        "                  </div>\n" +
                                        "                </div>\n" +
                                        "              </div>\n" +
                                        "              \n" +
                                        "            </div>\n" +
                                        "          </div>")
                                .toString();

                        // The cap counts Java chars of desc plus this bubble. Example: desc at
                        // 65000 and a 600-char bubble gives 65600, above 65535. The bubble is
                        // dropped and the walk ends, even if later, smaller bubbles would have
                        // fit.
                        if (desc.length() + s.length() <= 65535) {
                            desc.insert(0, s);
                            fileOverloaded = true;
                        } else {
                            fileOverloaded = false;
                        }
                        // Breaking here leaves the outer for loop, so no later message is
                        // examined.
                        if (!fileOverloaded) {
                            break;
                        }
                    }

                } else if (chat.getDirection().equals("in")) {
                    // Incoming attachments get a file card that links to the attachment URL, with
                    // the attachment name as link text.
                    if (chat.getType().equals("ATTACHMENT")) {
                        Chat msgInfo = message.getChat();
                        // ZDAttachmentUtil derives the attachment from the message. Its URL and
                        // name are both escaped before they go into the href and the link text.
                        ZDAttachment attachment = ZDAttachmentUtil.Companion.getAttachment(message);

                        // Incoming bubble with a small top-left corner. Inside, a bordered box
                        // holds a fixed 50px icon column and a single-line name cell, 146px wide,
                        // that cuts off long names with an ellipsis.
                        String s = ChatTextFactory.newBuilder("<div style=\"width: 100%; margin-bottom: 10px; overflow: auto\">\n" +
                                        "            <div style=\"display: inline-block; font-size: 0; float: bottom\">\n" +
                                        "               <img src=\"")
                                .append(escape(message.getActor().getPhotoUrl()))
                                .append("\" alt=\"Avatar\" style=\"width:30px;border-radius: 50%;object-fit: contain;display: inline-block;\">" +
                                        "            </div>\n" +
                                        "            <div style=\"display: inline-block; max-width: 80%; margin-left: 10px\">\n" +
                                        "              <div style=\"\n" +
                                        "                  margin: 7px 8px;\n" +
                                        "                  color: #121212;\n" +
                                        "                  font-size: 0.875rem;\n" +
                                        "                  font-weight: 600;\n" +
                                        "                  line-height: 18px;\n" +
                                        "                \">\n")
                                .append(escape(message.getActor().getName()))
                                .append("\n" +
                                        "              </div>\n" +
                                        "              <div style=\"margin-bottom: 10px\">\n" +
                                        "                <div style=\"\n" +
                                        "                    display: inline-block;\n" +
                                        "                    padding: 6px 16px;\n" +
                                        "                    color: #121212;\n" +
                                        "                    background: #edf5ff;\n" +
                                        "                    border-width: 1px;\n" +
                                        "                    border-style: solid;\n" +
                                        "                    border-color: #cae0fa;\n" +
                                        "                    box-sizing: border-box;\n" +
                                        "                    border-radius: 4px 20px 20px 20px;\n" +
                                        "                  \">\n" +
                                        "                  <div style=\"\n" +
                                        "                      margin-top: 4px;\n" +
                                        "                      margin-bottom: 9px;\n" +
                                        "                      border-width: 1px;\n" +
                                        "                      border-style: solid;\n" +
                                        "                      border-color: #c8cbdc;\n" +
                                        "                      border-radius: 4px;\n" +
                                        "                      overflow: auto;\n" +
                                        "                    \">\n" +
                                        "                    <div style=\"\n" +
                                        "                        width: 50px;\n" +
                                        "                        padding-top: 18px;\n" +
                                        "                        padding-bottom: 18px;\n" +
                                        "                        font-size: 0;\n" +
                                        "                        float: left;\n" +
                                        "                        text-align: center;\n" +
                                        "                        box-sizing: border-box;\n" +
                                        "                        border-right: 1px solid #c8cbdc;\n" +
                                        "                      \">\n" +
                                        "                       <svg style=\"height: 30px;width: 30px;\" viewBox=\"0 0 40 40\"><g><path d=\"M21,17H26.5L21,11.5V17ZM14,10H22L28,16V28C28,28.5304 27.7893,29.0391 27.4142,29.4142C27.0391,29.7893 26.5304,30 26,30H14C12.89,30 12,29.1 12,28V12C12,10.89 12.89,10 14,10ZM14,28H23H26V20L22,24L20,22L14,28ZM16,17C15.4696,17 14.9609,17.2107 14.5858,17.5858C14.2107,17.9609 14,18.4696 14,19C14,19.5304 14.2107,20.0391 14.5858,20.4142C14.9609,20.7893 15.4696,21 16,21C16.5304,21 17.0391,20.7893 17.4142,20.4142C17.7893,20.0391 18,19.5304 18,19C18,18.4696 17.7893,17.9609 17.4142,17.5858C17.0391,17.2107 16.5304,17 16,17Z\"></path></g></svg>" +
                                        "                    </div>\n" +
                                        "                    <div style=\"\n" +
                                        "                        display: table;\n" +
                                        "                        height: 58px;\n" +
                                        "                        padding-left: 10px;\n" +
                                        "                        padding-right: 7px;\n" +
                                        "                        box-sizing: border-box;\n" +
                                        "                      \">\n" +
                                        "                      <div style=\"\n" +
                                        "                          display: table-cell;\n" +
                                        "                          vertical-align: middle;\n" +
                                        "                          width: 146px;\n" +
                                        "                          max-width: 146px;\n" +
                                        "                        \">\n" +
                                        "                        <div style=\"\n" +
                                        "                            display: inline-block;\n" +
                                        "                            width: 100%;\n" +
                                        "                            color: #0a73eb;\n" +
                                        "                            font-size: 0.875rem;\n" +
                                        "                            font-weight: 600;\n" +
                                        "                            line-height: 20px;\n" +
                                        "                            letter-spacing: 0.2px;\n" +
                                        "                            cursor: pointer;\n" +
                                        "                            white-space: nowrap;\n" +
                                        "                            overflow: hidden;\n" +
                                        "                            text-overflow: ellipsis;\n" +
                                        "                          \">\n" +
                                        " <a href=\"")
                                .append(escape(attachment.getUrl())).append("\">")
                                .append(escape(attachment.getName()))
                                .append("</a>\n" +
                                        "                        </div>\n" +
                                        "                      </div>\n" +
                                        "                    </div>\n" +
                                        "                  </div>\n" +
                                        "\n" +
                                        "                  <div style=\"\n" +
                                        "                      color: #788190;\n" +
                                        "                      font-size: 0.75rem;\n" +
                                        "                      line-height: 20px;\n" +
                                        "                    \">\n")
                                .append(getDateString(msgInfo.getCreatedTime()))
                                .append("\n" +
                                        "                  </div>\n" +
                                        "                </div>\n" +
                                        "              </div>\n" +
                                        "            </div>\n" +
                                        "          </div>")
                                .toString();
                        // Same cap rule as for outgoing bubbles: if it fits, prepend and continue;
                        // if it overflows, stop the whole walk.
                        if (desc.length() + s.length() <= 65535) {
                            desc.insert(0, s);
                            fileOverloaded = true;
                        } else {
                            fileOverloaded = false;
                        }
                        if (!fileOverloaded) {
                            break;
                        }

                    } else {
                        // Every other incoming type is shown as a plain text bubble.
                        Gson gson = new Gson();
                        Chat msgInfo = message.getChat();
                        // The chat's type object is parsed as JSON, and its "message" entry takes
                        // precedence over the chat's own message field.
                        Hashtable<String, Object> content = gson.fromJson(msgInfo.getTypeObject(), Hashtable.class);
                        String msg = null;
                        if (content != null) {
                            msg = (String) content.get("message");
                        }
                        // Falls back to the chat message when the type object parses to null or
                        // has no "message" entry.
                        if (msg == null) {
                            msg = msgInfo.getMessage();
                        }

                        // Encoding is done once here, so the text is appended to the markup below
                        // unchanged. For example, a<b becomes a&lt;b.
                        msg = TextUtils.htmlEncode(msg);
                        Chat timeInfo = message.getChat();
                        // Same incoming bubble shape as the attachment card, with the encoded text
                        // in place of the file box.
                        String s = ChatTextFactory.newBuilder("<div style=\"width: 100%; margin-bottom: 10px; overflow: auto\">\n" +
                                        "            <div style=\"display: inline-block; font-size: 0; float: bottom\">\n" +
                                        "               <img src=\"")
                                .append(escape(message.getActor().getPhotoUrl()))
                                .append("\" alt\" \" style=\"width:30px;border-radius: 50%;object-fit: contain;display: inline-block;\">" +
                                        "            </div>\n" +
                                        "            <div style=\"display: inline-block; max-width: 80%; margin-left: 10px\">\n" +
                                        "              <div style=\"\n" +
                                        "                  margin: 7px 8px;\n" +
                                        "                  color: #121212;\n" +
                                        "                  font-size: 0.875rem;\n" +
                                        "                  font-weight: 600;\n" +
                                        "                  line-height: 18px;\n" +
                                        "                \">\n")
                                .append(escape(message.getActor().getName()))
                                .append("\n" +
                                        "              </div>\n" +
                                        "              <div style=\"margin-bottom: 10px\">\n" +
                                        "                <div style=\"\n" +
                                        "                    display: inline-block;\n" +
                                        "                    padding: 6px 16px;\n" +
                                        "                    color: #121212;\n" +
                                        "                    background: #edf5ff;\n" +
                                        "                    border-width: 1px;\n" +
                                        "                    border-style: solid;\n" +
                                        "                    border-color: #cae0fa;\n" +
                                        "                    box-sizing: border-box;\n" +
                                        "                    border-radius: 4px 20px 20px 20px;\n" +
                                        "                  \">\n" +
                                        "                  <div style=\"\n" +
                                        "                      margin-bottom: 4px;\n" +
                                        "                      font-size: 0.875rem;\n" +
                                        "                      line-height: 20px;\n" +
                                        "                      letter-spacing: 0.2px;\n" +
                                        "                    \">\n")
                                .append(msg)
                                .append("\n" +
                                        "                  </div>\n" +
                                        "                  <div style=\"\n" +
                                        "                      color: #788190;\n" +
                                        "                      font-size: 0.75rem;\n" +
                                        "                      line-height: 20px;\n" +
                                        "                    \">\n")
                                .append(getDateString(timeInfo.getCreatedTime()))
                                .append("\n" +
                                        "                  </div>\n" +
                                        "                </div>\n" +
                                        "              </div>\n" +
                                        "            </div>\n" +
                                        "          </div>")
                                .toString();

                        // Overflow here also ends the walk for every remaining message.
                        if (desc.length() + s.length() <= 65535) {
                            desc.insert(0, s);
                            fileOverloaded = true;
                        } else {
                            fileOverloaded = false;
                        }
                        if (!fileOverloaded) {
                            break;
                        }
                    }
                }
            }
        }

        // Only bubbles that fit under the cap are present, and the last one inserted comes first.
        return desc.toString();
    }

    /**
     * Converts a timestamp such as yyyy-MM-ddTHH:mm:ss.SSS followed by a literal Z, read as UTC,
     * into a local display string. Returns an empty string when parsing fails.
     */
    public static String getDateString(String createdTime) {
        // The trailing Z is matched as a literal character, not as a zone designator, so the UTC
        // zone has to be set explicitly on the next line. A value without the dot and milliseconds
        // does not match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // A ParseException leaves date null, and the check below turns that into an empty
            // result, so a bad timestamp only blanks the bubble's time line.
            date = sdf.parse(createdTime);
        } catch (ParseException ignored) {
        }
        if (date == null) {
            return "";
        } else {
            // Calendar.getInstance uses the device's default time zone, so the formatted time is
            // shifted from UTC to local time.
            Calendar now = Calendar.getInstance();
            now.setTime(date);

            // Renders the day, abbreviated month, year and a 12-hour clock with an AM/PM marker.
            // The month name follows the device locale.
            return android.text.format.DateFormat.format("dd MMM yyyy hh:mm aa", now).toString();
        }
    }

    /**
     * Turns any value into text with String.valueOf, so null becomes the literal text null. It
     * then HTML-encodes characters such as <, >, & and quotes, so they show as text instead of
     * ending an attribute or opening a tag.
     */
    private static String escape(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
