// Stand-in for the help-desk SDK's shared UI helper of the portal screens (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPAttachment;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;

/** The portal screens' settings (features, theme, language, chat starters) and their string, drawable, file and share helpers. */
public class DeskCommonUtil {

    private static DeskCommonUtil instance;

    private Context context;
    private ZDPConfiguration configuration = new ZDPConfiguration.Builder().build();
    private ZDPThemeType themeType = ZDPThemeType.SYSTEM;
    private int nightModeFlags = Configuration.UI_MODE_NIGHT_NO;
    private ZDPTheme lightThemeBuilder = new ZDPTheme(false);
    private ZDPTheme darkThemeBuilder = new ZDPTheme(true);
    private ZDPFont fontBuilder;
    private String language;
    private Pair<String, String> formToLoad;
    private ZDPortalStartChatInterface chatInterface;
    private ZDPGCStartChatInterface gcInterface;

    public static synchronized DeskCommonUtil getInstance() {
        if (instance == null) instance = new DeskCommonUtil();
        return instance;
    }

    /** Base class of the callbacks of buildLogoURL. */
    public abstract static class ImgURLCallback {
        public abstract void onImgURLConstructed(GlideUrl url);
    }

    /** The string as written when no arguments are given (a format text is not formatted then). */
    public String getString(Context context, int resId, Object... formatArgs) {
        return formatArgs.length == 0 ? context.getString(resId) : context.getString(resId, formatArgs);
    }

    /** A count with its noun: the shown count, then the singular word for one, else the plural. */
    public String getString(Context context, int singularResId, int pluralResId, String shownCount, int count) {
        return shownCount + " " + context.getString(count == 1 ? singularResId : pluralResId);
    }

    public Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public ZPlatformThemeType getThemeType() {
        return ZPlatformThemeType.valueOf(themeType.name());
    }

    public ZDPThemeType getAsapThemeType() {
        return themeType;
    }

    public void setNightModeFlags(int flags) {
        nightModeFlags = flags;
    }

    public boolean isDarkTheme() {
        return themeType == ZDPThemeType.DARK
                || (themeType == ZDPThemeType.SYSTEM && nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
    }

    public ZDPTheme getLightThemeBuilder() {
        return lightThemeBuilder;
    }

    public ZDPTheme getDarkThemeBuilder() {
        return darkThemeBuilder;
    }

    public ZDPTheme getCurrentThemeBuilder() {
        return isDarkTheme() ? darkThemeBuilder : lightThemeBuilder;
    }

    public ZDPFont getFontBuilder() {
        return fontBuilder;
    }

    public boolean isScreenShotDisabled() {
        return false;
    }

    public boolean isClipboardDisabled() {
        return false;
    }

    public boolean isSideMenuEnabled() { return configuration.isSideMenuEnabled(); }
    public boolean isLangChooserEnabled() { return configuration.isLangChooserEnabled(); }

    /** The language chooser is offered when it is enabled and the help centre has more than one language. */
    public boolean isLangChooserEnabled(Context context) {
        return isLangChooserEnabled() && ZohoDeskPrefUtil.getInstance(context).getLocales().size() > 1;
    }
    public boolean isPoweredByFooterEnabled() { return configuration.isPoweredByFooterEnabled(); }
    public boolean isGlobalSearchEnabled() { return configuration.isGlobalSearchEnabled(); }
    public boolean isKBEnabled() { return configuration.isKBEnabled(); }
    public boolean isCommunityEnabled() { return configuration.isCommunityEnabled(); }
    public boolean isSubmitTicketEnabled() { return configuration.isSubmitTicketEnabled(); }
    public boolean isAddTopicEnabled() { return configuration.isAddTopicEnabled(); }
    public boolean isTicketsEnabled() { return configuration.isMyTicketsEnabled(); }
    public boolean isLiveChatEnabled() { return configuration.isLiveChatEnabled(); }
    public boolean isChatBotEnabled() { return configuration.isChatBotEnabled(); }
    public boolean isShareEnabled() { return configuration.isShareEnabled(); }
    public boolean isAttachmentDownloadEnabled() { return configuration.isAttachmentDownloadEnabled(); }
    public boolean isAttachmentUploadEnabled() { return configuration.isAttachmentUploadEnabled(); }

    /** The language the portal screens show (set through ZDPortalConfiguration.setLanguage), else the device's. */
    public String getLanguage() {
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Locale getLocale() {
        return new Locale(getLanguage());
    }

    public boolean isLanguageChanged(String shownLanguage) {
        return !getLanguage().equals(shownLanguage);
    }

    /** Department and layout ids of a ticket form opened directly, or null for the department list. */
    public Pair<String, String> getFormToLoad() {
        return formToLoad;
    }

    public ZDPortalStartChatInterface getChatInterface() {
        return chatInterface;
    }

    public ZDPGCStartChatInterface getGcInterface() {
        return gcInterface;
    }

    public void setGcInterface(ZDPGCStartChatInterface gcInterface) {
        this.gcInterface = gcInterface;
    }

    public void checkAndTriggerEvent(ZDeskEvents.ScreenName screenName, ZDeskEvents.Event event,
                                     ZDeskEvents.SourceOfTheEvent source, ZDeskEvents.ActionName actionName,
                                     String itemId, String eventData) {
        ZohoDeskPortalSDK.Logger.checkAndLogMessage("event " + event + " on " + screenName + " from " + source
                + " action " + actionName + " item " + itemId + " " + eventData);
    }

    /** An asset of the app (the UI definition files), or null when it is not packaged. */
    public InputStream readInputStreamFromAsset(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's MIME type from its extension (null when unknown): the document writer's and viewer's type. */
    public String getAttachmentType(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    public boolean isImg(String fileName) {
        String mime = getAttachmentType(fileName);
        return mime != null && mime.startsWith("image/");
    }

    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /** The first letter of a name, shown where a person has no photo. */
    public String getPlaceHolderText(String name) {
        return name == null || name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /** A portal time (ISO 8601, UTC) as the relative time shown in lists; other text is shown as it is. */
    public CharSequence getDisplayTimeString(Context context, String time) {
        if (time == null) return "";
        long millis = convertTimeToLong(time);
        return millis == 0 ? time : DateUtils.getRelativeTimeSpanString(millis);
    }

    /** The year of a portal time (a member since ...). */
    public int calculateYearElapsed(Context context, String time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(convertTimeToLong(time));
        return calendar.get(java.util.Calendar.YEAR);
    }

    /** A count as lists show it: 1.2K, 3.4M; empty text for none. */
    public String getFormattedCount(String count) {
        if (count == null || count.isEmpty() || count.equals("null")) return "0";
        try {
            double value = Double.parseDouble(count);
            if (value < 1000) return String.valueOf((long) value);
            DecimalFormat format = new DecimalFormat("0.#");
            return value < 1000000 ? format.format(value / 1000) + "K" : format.format(value / 1000000) + "M";
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /** The body of a topic comment or reply: its content (attachments are added by the caller). */
    public java.util.HashMap<String, Object> formDataObjectForTopic(String content, java.util.HashMap<Integer, ?> attachments, int conversationType) {
        java.util.HashMap<String, Object> data = new java.util.HashMap<>();
        data.put("content", content);
        return data;
    }

    /** A portal image address with the signed-in user's token, for Glide. */
    public void buildLogoURL(Context context, String url, ImgURLCallback callback) {
        String address = url.startsWith("http") ? url : ZohoDeskAPIImpl.getDomainFromResponse(context) + url;
        String token = ZohoDeskPrefUtil.getInstance(context).getToken();
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (token != null) headers.addHeader("Authorization", "Zoho-oauthtoken " + token);
        callback.onImgURLConstructed(new GlideUrl(address, headers.build()));
    }

    public void handleShare(String text, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(share, null));
    }

    // ---- knowledge base ----
    private String kbLanguage;

    public boolean isInArticleSearchEnabled() { return configuration.isInArticleSearchEnabled(); }
    public boolean isTextToSpeechEnabled() { return configuration.isTextToSpeechEnabled(); }

    /** The language the host chose for the knowledge base (null: the portal's language). */
    public String getKbLanguage() {
        return kbLanguage;
    }

    public void setKbLanguage(String kbLanguage) {
        this.kbLanguage = kbLanguage;
    }

    /** A count as shown beside a category (grouped digits); nothing when there is none. */
    public String getFormattedCount(Integer count) {
        return count == null ? "" : NumberFormat.getIntegerInstance(getLocale()).format(count);
    }

    /** The current theme's accent colour as #RRGGBB, for web content. */
    public String getAccentColorString() {
        return String.format("#%06X", 0xFFFFFF & getCurrentThemeBuilder().colorAccent);
    }

    /** Time-zone ids the portal may send that the device does not know. */
    public final HashMap<String, String> missingTZ = new HashMap<>();

    public String getLocalisedString(Context context, int resId, Object... formatArgs) {
        return getString(context, resId, formatArgs);
    }

    /** A portal time (ISO 8601, UTC) as the device's local time (yyyy-MM-dd'T'HH:mm:ss); null or other text is kept. */
    public String getDisplayTime(Context context, String time) {
        if (time == null) return null;
        try {
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            return local.format(new Date(convertTimeToLong(time)));
        } catch (Exception e) {
            return time;
        }
    }

    /** A local time from getDisplayTime as a full date and time. */
    public String getFullDisplayDate(Context context, String displayTime) {
        if (displayTime == null) return "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(displayTime);
            return new SimpleDateFormat("dd MMM yyyy hh:mm a", getLocale()).format(date);
        } catch (Exception e) {
            return displayTime;
        }
    }

    /** How long ago a local time from getDisplayTime was ("5 minutes ago"). */
    public String calculateTimeElapsed(Context context, String displayTime) {
        if (displayTime == null) return "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(displayTime);
            return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
        } catch (Exception e) {
            return displayTime;
        }
    }

    /** A portal time (ISO 8601, UTC, with or without milliseconds) in milliseconds; 0 when unreadable. */
    public static long convertTimeToLong(String time) {
        if (time == null) return 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isValidEmail(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The ids of a thread's attachments, as a reply sends them. */
    public ArrayList<String> getAttachmentIdsListToSend(List<ASAPAttachment> attachments) {
        ArrayList<String> ids = new ArrayList<>();
        if (attachments != null) for (ASAPAttachment attachment : attachments) ids.add(attachment.getId());
        return ids;
    }

    /** The body of a ticket reply (conversationType 0: a thread, else a comment) with the typed content. */
    public HashMap<String, Object> formDataObjectForTicket(String content, boolean isDraft, Map<Integer, ASAPAttachmentUploadResponse> attachments, int conversationType) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("content", content);
        body.put("contentType", "html");
        if (conversationType == 0) body.put("isDraft", isDraft);
        return body;
    }
}
