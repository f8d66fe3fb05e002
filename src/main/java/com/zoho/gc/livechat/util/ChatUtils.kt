/*
 * Stateless helpers for a chat session: launching the chat screen, wiping a session's stored data,
 * converting raw message maps into Message objects, saving downloaded bodies to disk, showing the
 * end-of-chat dialog and mapping language tags to locale codes. startChat and startFlow both call
 * clearBotData, which goes through clearData, before starting GCChatActivity with the ids as
 * intent extras; startChat clears only when the service type is GC. clearData and
 * saveResponseToFile share one on-disk layout, a folder named by the bot, flow or app id under the
 * app's files directory. clearAttachmentFiles also removes a separate attachments folder.
 * toMessage builds a Message from its Chat, its Actor and two layout lists whose entries match by
 * index.
 */
package com.zoho.gc.livechat.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.conversation.ZDChatSDK
import com.zoho.desk.conversation.pojo.Actor
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.GCChatActivity
import com.zoho.gc.livechat.R
import com.zoho.gc.livechat.ZohoGC
import com.zoho.messenger.api.PEXLibrary
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Hashtable
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields, so each call depends only on its arguments and on the files and SDK state it
 * touches.
 */
object ChatUtils {

    /**
     * Clears one session in three steps: it drops the PEX connection for the current user, asks
     * ZDChatSDK to clear its data for botId, then deletes the local files.
     */
    fun clearData(context: Context, clearDataInterface: ZDChatCallback.ZDClearDataCallback, botId:String) {
        // Disconnects only when a connection exists, so calling this with no live connection skips
        // the PEX step.
        if(PEXLibrary.isConnected(ZohoGC.userId)){
            PEXLibrary.disconnect(ZohoGC.userId)
            Logger.checkAndLogMessage("PEX Disconnected")
        }
        // The caller's callback is passed to the SDK only through ClearDataCallbackAdapter, and
        // this method never calls it directly.
        ZDChatSDK.clearData(botId, context, ClearDataCallbackAdapter(context, clearDataInterface,botId))
        try {
            // Uses the same per-id folder that saveResponseToFile writes into when it is given the
            // same id.
            val userDirectory = File(context.filesDir.absolutePath, botId)
            userDirectory.listFiles()
                ?.forEach { it.delete() }
            userDirectory.delete()
            // Attachments are kept in a folder that is not tied to botId, so clearing any one bot
            // also removes them.
            clearAttachmentFiles(context)
            Logger.checkAndLogMessage("Local Files Cleared")
        }catch (e: Exception){
        }
    }

    /**
     * Copies known keys from a raw message map into a new Chat and Actor. A key that is missing
     * leaves that field at the Chat or Actor default. Values are stored with toString, so a
     * present key whose value is null becomes the text "null".
     */
    fun toMessage(msgTable: Map<String, Any?>, sessionId: String, appId: String): Message {
        val message = Message()
        val chat = Chat()
        val actor = Actor()
        chat.appId = appId
        val gson = Gson()
        if(msgTable.containsKey("id")){
            chat.messageId = msgTable["id"].toString()
        }
        if(msgTable.containsKey("displayMessage")){
            chat.message = msgTable["displayMessage"].toString()
        }
        // Gson parses JSON numbers into maps as Double, so more than one numeric type can reach
        // this point. For example, 3.0 becomes 3 and the Int 5 goes through "5" to 5L. Any other
        // type leaves index unset.
        if (msgTable.containsKey("index")){
            when(val index = msgTable["index"]){
                is Int -> chat.index = index.toString().toLong()
                is Double -> chat.index = index.toLong()
                is Long -> chat.index = index
            }
        }
        if (msgTable.containsKey("type")){
            chat.type = msgTable["type"].toString()
        }
        if(msgTable.containsKey("createdTime")){
            chat.createdTime = msgTable["createdTime"].toString()
        }
        if (msgTable.containsKey("direction")){
            chat.direction = msgTable["direction"].toString()
        }
        if (msgTable.containsKey("status")){
            chat.status = msgTable["status"].toString()
        }
        // meta is kept as a JSON string. A String is stored unchanged and any other value is
        // serialized, so the layout code below can parse it with JSONArray.
        if (msgTable.containsKey("meta")){
            val meta = msgTable["meta"]
            chat.meta = if (meta is String){
                meta
            } else {
                gson.toJson(meta)
            }
        }
        if(msgTable.containsKey("actor")){
            // Round-trips the actor value through JSON so that a map, or an object of another
            // type, can be read as a HashMap.
            val actorMap = gson.fromJson<HashMap<String, Any>>(gson.toJson(msgTable["actor"]), HashMap::class.java)
            if(actorMap.containsKey("service")){
                actor.service = actorMap["service"].toString()
            }
            if (actorMap.containsKey("name")){
                actor.name = actorMap["name"].toString()
            }
            if (actorMap.containsKey("type")){
                actor.type = actorMap["type"].toString()
            }
            if (actorMap.containsKey("id")){
                // The id must be a non-null String. A null id fails the !! check, and a number or
                // other type throws ClassCastException.
                actor.id = actorMap["id"]!! as String
                chat.actorId = actor.id
            }
            if (actorMap.containsKey("photoUrl")){
                actor.photoUrl = actorMap["photoUrl"].toString()
            }
        }
        // The session id comes from the caller, not from the map, so every message converted in
        // one call shares the session that was passed in.
        chat.sessionId = sessionId
        // Builds the lookup key from the type: the lowercased type, with each
        // underscore-plus-letter match rewritten by CapitalizeMatch. The value stored under that
        // key is kept as JSON in typeObject.
        val key = chat.type.lowercase(Locale.ROOT).replace("_[a-z]".toRegex(), CapitalizeMatch)
        if(msgTable.containsKey(key)){
            chat.typeObject = gson.toJson(msgTable[key])
        }
        if(chat.type == "LAYOUT"){
            // A LAYOUT message with no layout map gets two empty lists rather than null.
            val layout = msgTable["layout"] as Map<String, Any>?
            val pair = layout?.let {
                val layouts = mutableListOf<Layout>()
                val chatLayouts = mutableListOf<ChatLayout>()
                // Each key of the layout map holds a list of rows. Rows from every key are
                // appended to the same two lists, and rowIndex restarts at zero for each key.
                for (arrangement in layout.keys){
                    val listType = object : TypeToken<ArrayList<HashMap<String, Any>>>() {}.type
                    val arrangedLayout = gson.fromJson<ArrayList<HashMap<String, Any>>>(gson.toJson(layout[arrangement]), listType)
                    var formSelected = ""
                    // Reads the previous answer from the first element of meta. If its value
                    // parses as a string list, it becomes formValues and is used for the selection
                    // marks. Otherwise the raw value becomes formSelected, which is used for INPUT
                    // fields.
                    val formValues: ArrayList<String> = if (chat.meta.isEmpty()){
                        ArrayList()
                    } else {
                        val name = JSONArray(chat.meta).getJSONObject(0).get("name").toString()
                        try {
                            gson.fromJson<ArrayList<String>>(
                                JSONArray(chat.meta).getJSONObject(0).get("value").toString(),
                                ArrayList::class.java
                            )
                        } catch (e: Exception) {
                            val value = JSONArray(chat.meta).getJSONObject(0).get("value").toString()
                            // A GC_SKIPPED answer leaves formSelected empty, so a skipped INPUT
                            // shows no value.
                            val finalValue = if (name == "GC_SKIPPED"){
                                null
                            } else {
                                value
                            }
                            if (finalValue!= null)
                                formSelected = finalValue
                            arrayListOf<String>()
                        }
                    }
                    // Walks rows, then columns, and turns each column into one Layout and one
                    // ChatLayout. Both get the same id, and both are added at the same index.
                    for (rowIndex in arrangedLayout.indices){
                        val row = arrangedLayout[rowIndex]
                        val type = row["arrangement"].toString()
                        // Each row must carry a columns list. If it is missing or not a list, the
                        // cast throws and the whole conversion fails.
                        val obj = row["columns"] as ArrayList<*>
                        val rowSize = obj.size
                        for (colIndex in obj.indices){
                            val col = gson.fromJson<HashMap<String, Any>>(gson.toJson(obj[colIndex]), HashMap::class.java)
                            val componentLayout= Layout()
                            val chatLayout = ChatLayout()
                            // Worked id example for the check below: column id "btn" at row 1,
                            // column 2 of a DESK_ZIA_BOT message becomes "btn_1_2", and an empty
                            // id gives "_1_2". This keeps repeated or blank ids distinct within
                            // the message.
                            componentLayout.arrangement = type
                            // Zia bot layouts and layouts without any id get an id made unique by row and column
                            componentLayout.id = if (actor.service == "DESK_ZIA_BOT" || (col["id"].toString().isEmpty() && actor.service.isEmpty())) {
                                "${col["id"]}_${rowIndex}_$colIndex"
                            } else {
                                col["id"].toString()
                            }
                            if(col.containsKey("type")){
                                // Marks a URL component in the last column of its row. In a row of
                                // three columns, URL at column 2 becomes "URL_LAST" and URL at
                                // column 0 stays "URL".
                                componentLayout.type = if(col["type"] == "URL" && colIndex == rowSize-1){
                                    "${col["type"]}_LAST"
                                } else {
                                    col["type"].toString()
                                }
                            }
                            componentLayout.rowIndex = rowIndex
                            val colType = col["type"].toString()
                            // The content key comes from the column's raw type, so a URL_LAST
                            // component still reads its content from "url". For example, a
                            // "BUTTON" column reads "button".
                            val contentKey = colType.lowercase(Locale.ROOT)
                            if (col.containsKey(contentKey)){
                                componentLayout.content = Gson().toJson(col[contentKey])
                            }
                            chatLayout.id = componentLayout.id
                            chatLayout.messageId = chat.messageId
                            // Only INPUT components receive the earlier free-text answer; all
                            // other types keep the ChatLayout default value.
                            if (componentLayout.type == "INPUT"){
                                chatLayout.value = formSelected
                            }
                            // A component counts as selected when its content JSON has a value
                            // that appears in formValues. For example, content {"value":"yes"}
                            // with the answer ["yes"] is selected.
                            chatLayout.isSelected =
                                if (JSONObject(componentLayout.content).has("value"))
                                    formValues.contains(JSONObject(componentLayout.content).getString("value"))
                                else
                                    false
                            layouts.add(componentLayout)
                            chatLayouts.add(chatLayout)
                        }
                    }
                }
                // The two lists are returned as a pair so that they can be assigned together even
                // when the layout map is null.
                layouts to chatLayouts
            } ?: (mutableListOf<Layout>() to mutableListOf<ChatLayout>())
            message.layouts = pair.first
            message.chatLayouts = pair.second
        }
        message.actor = actor
        message.chat = chat
        return message
    }

    /**
     * Streams a response body into a file named fileName inside the appId folder and returns its
     * absolute path. The folder is created on first use.
     */
    internal fun saveResponseToFile(context: Context, appId: String, fileName: String?, body: ResponseBody): String {
        val userDirectory = File(context.filesDir.absolutePath, appId)
        if(!userDirectory.exists()){
            userDirectory.mkdir()
        }
        // Keeps only the last path segment of the name. A null name becomes "", which resolves to
        // the folder itself.
        val file = File(userDirectory, fileName?.let { normalizeFileName(it) } ?: "")
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        // A failure removes the partly written file and is thrown to the caller, so a returned
        // path always holds the whole body.
        try {
            // Rejects any name whose canonical file does not sit directly in the app folder, such
            // as "", "." or "..". These fail here with IOException.
            if (file.canonicalFile.parentFile != userDirectory.canonicalFile) {
                throw IOException("Invalid file name")
            }
            file.createNewFile()
            // Copies in 4096-byte chunks until read returns -1, writing only the count that was
            // read in each pass.
            val fileReader = ByteArray(4096)
            inputStream = body.byteStream()
            outputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream.read(fileReader)
                if (read == -1) {
                    break
                }
                outputStream.write(fileReader, 0, read)
            }
            outputStream.flush()
        } catch (e: Exception) {
            file.delete()
            throw e
        } finally {
            // Both streams are closed even after a failure. An IOException from close is ignored,
            // so it cannot replace the exception thrown above.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                }
            }
        }
        return file.absolutePath
    }

    /**
     * Returns the text after the last separator. For example, "a/b/report.pdf" gives "report.pdf"
     * and "report.pdf" is returned unchanged.
     */
    internal fun normalizeFileName(fileName: String): String {
        return File(fileName).name
    }

        /**
         * Passes its arguments straight to clearData; startChat and startFlow use this entry
         * point.
         */
        fun clearBotData(
            context: Context,
            clearDataInterface: ZDChatCallback.ZDClearDataCallback,
            botId: String
        ) {
            clearData(context, clearDataInterface, botId)
        }

        /**
         * Opens the chat screen for a bot, passing orgId and botId as extras.
         */
        fun startChat(activity: Activity, orgId: String, botId: String){
            // Earlier data for this bot is cleared only for the GC service type. Other types open
            // the chat screen with whatever data is stored.
            if(ZohoGCUtil.getServiceType() == ZohoGCUtil.ZDServiceType.GC) {
                val context = activity.applicationContext
                ChatUtils.clearBotData(context, object : ZDChatCallback.ZDClearDataCallback {
                    override fun onSuccess() {

                    }

                    override fun onFailed(exception: Exception) {
                    }
                }, botId)
            }
            // The intent is built from the application context, but it is started from the
            // activity, so the new screen joins the caller's task.
            val intent = Intent(activity.applicationContext, GCChatActivity::class.java)
            val bundle = Bundle()
            bundle.putString("orgId", orgId)
            bundle.putString("botId", botId)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

    /**
     * Works like startChat but keyed by flowId. It clears that flow's data every time, regardless
     * of service type, and sends flowId in place of botId.
     */
    fun startFlow(activity: Activity, orgId: String, flowId: String){
        val context = activity.applicationContext
        ChatUtils.clearBotData(context, object : ZDChatCallback.ZDClearDataCallback {
            override fun onSuccess() {

            }

            override fun onFailed(exception: Exception) {
            }
        }, flowId)
        val intent = Intent(activity.applicationContext, GCChatActivity::class.java)
        val bundle = Bundle()
        bundle.putString("orgId", orgId)
        bundle.putString("flowId", flowId)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    /**
     * Shows a dialog that the user cannot cancel, with two themed actions. Proceed dismisses the
     * dialog and then runs proceedTo. Close Widget runs close and leaves the dialog on screen.
     */
    internal fun showEndChatDialog(context: Context, proceedTo: ProceedAction, close: CloseAction) {
        val dialog = Dialog(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.end_chat_pop_up, null)
        val proceed = dialogView.findViewById<TextView>(R.id.proceed)
        val closeWidget = dialogView.findViewById<TextView>(R.id.close_widget)
        val title = dialogView.findViewById<TextView>(R.id.title)
        val description = dialogView.findViewById<TextView>(R.id.description)
        with(dialogView){
            with(proceed){
                setOnClickListener {
                    dismissAndProceed(dialog, proceedTo, it)
                }
                text = "Proceed"
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
            }
            with(closeWidget){
                // Unlike the proceed path, this click does not dismiss the dialog.
                setOnClickListener {
                   closeWidgetClick(close, it)
                }
                text = "Close Widget"
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
            }
            title.apply {
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the title fills the dialog's
                // width.
                layoutParams.width = -1
            }.text = "Conversation has been ended"
            title.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            description.text = "The current conversation has ended. Please click Proceed to start a new session"
            description.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        }
        dialog.setContentView(dialogView)
        // With cancel turned off, back presses and outside touches leave the dialog open, so the
        // two buttons are the only way forward.
        dialog.setCancelable(false)
        dialog.show()
    }
    
    /**
     * Runs the close action only; the clicked view is not used.
     */
    internal fun closeWidgetClick(close: CloseAction, it: View?){
        close()
    }

    /**
     * Dismisses before running proceedTo, so the dialog is already closing when the next step
     * starts.
     */
    internal fun dismissAndProceed(dialog: Dialog, proceedTo: ProceedAction, it: View?){
        dialog.dismiss()
        proceedTo()
    }

    /**
     * Deletes the files directly inside the attachments folder and then the folder itself. Any
     * exception is swallowed, so clearData keeps running.
     */
    internal fun clearAttachmentFiles(context: Context) {
        try {
            val userDirectory = File(context.filesDir.absolutePath, ZDUtil.attachmentsFolder)
            userDirectory.listFiles()
                ?.forEach { it.delete() }
            userDirectory.delete()
            Logger.checkAndLogMessage("Local Files Cleared")
        }catch (e: Exception){

        }
    }

    /**
     * Maps a language tag to a language_COUNTRY code. The table accepts three key forms: a bare
     * language ("de"), lowercase with a hyphen ("de-de") and lowercase with an underscore
     * ("de_de"). All three give "de_DE".
     */
    fun toLocaleCode(locale: String): String{
        val localeMap = HashMap<String, String>()
        localeMap["af"] = "af_ZA"
        localeMap["ar"] = "ar_EG"
        localeMap["bg"] = "bg_BG"
        localeMap["bn"] = "bn_IN"
        localeMap["ca"] = "ca_ES"
        localeMap["cs"] = "cs_CZ"
        localeMap["da"] = "da_DK"
        localeMap["de"] = "de_DE"
        localeMap["el"] = "el_GR"
        localeMap["en"] = "en_US"
        localeMap["en-gb"] = "en_GB"
        localeMap["es"] = "es_ES"
        localeMap["fa"] = "fa_IR"
        localeMap["fi"] = "fi_FI"
        localeMap["fr"] = "fr_FR"
        localeMap["fr-ca"] = "fr_CA"
        localeMap["gu"] = "gu_IN"
        localeMap["he"] = "he_IL"
        localeMap["hi"] = "hi_IN"
        localeMap["hr"] = "hr_HR"
        localeMap["hu"] = "hu_HU"
        localeMap["id"] = "id_ID"
        localeMap["it"] = "it_IT"
        localeMap["ja"] = "ja_JP"
        localeMap["ka"] = "ka_GE"
        localeMap["kk"] = "kk_KZ"
        localeMap["kn"] = "kn_IN"
        localeMap["ko"] = "ko_KR"
        localeMap["ml"] = "ml_IN"
        localeMap["mr"] = "mr_IN"
        localeMap["ms"] = "ms_MY"
        localeMap["nb"] = "nb_NO"
        localeMap["nl"] = "nl_NL"
        localeMap["pl"] = "pl_PL"
        localeMap["pt"] = "pt_PT"
        localeMap["ro"] = "ro_RO"
        localeMap["ru"] = "ru_RU"
        localeMap["sk"] = "sk_SK"
        localeMap["sl"] = "sl_SI"
        localeMap["sv"] = "sv_SE"
        localeMap["ta"] = "ta_IN"
        localeMap["te"] = "te_IN"
        localeMap["th"] = "th_TH"
        localeMap["tr"] = "tr_TR"
        localeMap["uk"] = "uk_UA"
        localeMap["ur"] = "ur_PK"
        localeMap["vi"] = "vi_VN"
        localeMap["zh"] = "zh_CN"
        localeMap["zh-tw"] = "zh_TW"
        localeMap["af-za"] = "af_ZA"
        localeMap["ar-eg"] = "ar_EG"
        localeMap["bg-bg"] = "bg_BG"
        localeMap["bn-in"] = "bn_IN"
        localeMap["ca-es"] = "ca_ES"
        localeMap["cs-cz"] = "cs_CZ"
        localeMap["da-dk"] = "da_DK"
        localeMap["de-de"] = "de_DE"
        localeMap["el-gr"] = "el_GR"
        localeMap["en-us"] = "en_US"
        localeMap["es-es"] = "es_ES"
        localeMap["fa-ir"] = "fa_IR"
        localeMap["fi-fi"] = "fi_FI"
        localeMap["fr-fr"] = "fr_FR"
        localeMap["gu-in"] = "gu_IN"
        localeMap["he-il"] = "he_IL"
        localeMap["hi-in"] = "hi_IN"
        localeMap["hr-hr"] = "hr_HR"
        localeMap["hu-hu"] = "hu_HU"
        localeMap["id-id"] = "id_ID"
        localeMap["it-it"] = "it_IT"
        localeMap["ja-jp"] = "ja_JP"
        localeMap["ka-ge"] = "ka_GE"
        localeMap["kk-kz"] = "kk_KZ"
        localeMap["kn-in"] = "kn_IN"
        localeMap["ko-kr"] = "ko_KR"
        localeMap["ml-in"] = "ml_IN"
        localeMap["mr-in"] = "mr_IN"
        localeMap["ms-my"] = "ms_MY"
        localeMap["nb-no"] = "nb_NO"
        localeMap["nl-nl"] = "nl_NL"
        localeMap["pl-pl"] = "pl_PL"
        localeMap["pt-pt"] = "pt_PT"
        localeMap["ro-ro"] = "ro_RO"
        localeMap["ru-ru"] = "ru_RU"
        localeMap["sk-sk"] = "sk_SK"
        localeMap["sl-si"] = "sl_SI"
        localeMap["sv-se"] = "sv_SE"
        localeMap["ta-in"] = "ta_IN"
        localeMap["te-in"] = "te_IN"
        localeMap["th-th"] = "th_TH"
        localeMap["tr-tr"] = "tr_TR"
        localeMap["uk-ua"] = "uk_UA"
        localeMap["ur-pk"] = "ur_PK"
        localeMap["vi-vn"] = "vi_VN"
        localeMap["zh-cn"] = "zh_CN"
        localeMap["af_za"] = "af_ZA"
        localeMap["ar_eg"] = "ar_EG"
        localeMap["bg_bg"] = "bg_BG"
        localeMap["bn_in"] = "bn_IN"
        localeMap["ca_es"] = "ca_ES"
        localeMap["cs_cz"] = "cs_CZ"
        localeMap["da_dk"] = "da_DK"
        localeMap["de_de"] = "de_DE"
        localeMap["el_gr"] = "el_GR"
        localeMap["en_us"] = "en_US"
        localeMap["es_es"] = "es_ES"
        localeMap["fa_ir"] = "fa_IR"
        localeMap["fi_fi"] = "fi_FI"
        localeMap["fr_fr"] = "fr_FR"
        localeMap["gu_in"] = "gu_IN"
        localeMap["he_il"] = "he_IL"
        localeMap["hi_in"] = "hi_IN"
        localeMap["hr_hr"] = "hr_HR"
        localeMap["hu_hu"] = "hu_HU"
        localeMap["id_id"] = "id_ID"
        localeMap["it_it"] = "it_IT"
        localeMap["ja_jp"] = "ja_JP"
        localeMap["ka_ge"] = "ka_GE"
        localeMap["kk_kz"] = "kk_KZ"
        localeMap["kn_in"] = "kn_IN"
        localeMap["ko_kr"] = "ko_KR"
        localeMap["ml_in"] = "ml_IN"
        localeMap["mr_in"] = "mr_IN"
        localeMap["ms_my"] = "ms_MY"
        localeMap["nb_no"] = "nb_NO"
        localeMap["nl_nl"] = "nl_NL"
        localeMap["pl_pl"] = "pl_PL"
        localeMap["pt_pt"] = "pt_PT"
        localeMap["ro_ro"] = "ro_RO"
        localeMap["ru_ru"] = "ru_RU"
        localeMap["sk_sk"] = "sk_SK"
        localeMap["sl_si"] = "sl_SI"
        localeMap["sv_se"] = "sv_SE"
        localeMap["ta_in"] = "ta_IN"
        localeMap["te_in"] = "te_IN"
        localeMap["th_th"] = "th_TH"
        localeMap["tr_tr"] = "tr_TR"
        localeMap["uk_ua"] = "uk_UA"
        localeMap["ur_pk"] = "ur_PK"
        localeMap["vi_vn"] = "vi_VN"
        localeMap["zh_cn"] = "zh_CN"
        // Lookup is exact and case sensitive. "fr-ca" gives "fr_CA", but "FR" and "pt-br" fall
        // back to "en_US".
        return if(localeMap.containsKey(locale)){
            localeMap[locale]!!
        } else {
            localeMap["en_us"]!!
        }
    }
}
