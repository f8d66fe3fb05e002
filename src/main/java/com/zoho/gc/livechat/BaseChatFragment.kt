/*
 * An abstract host fragment for chat. It reads the org, bot or flow id from its arguments, builds
 * the database-backed stores and hands them to the subclass. It then reacts to a bound
 * ChatViewModel: a session id attaches or reveals the child ChatFragment tagged "chatTag", an
 * expired session clears stored data and removes that child, and each message list queues
 * WorkManager downloads for media that is not yet on disk. Uploads go through one of two pickers,
 * request 100 (the in-app chooser) or request 56 (the system picker). Each result is checked
 * against MediaSizeUtils' size limit and then reported through onAction. bindViewModel has to run
 * before onActivityCreated, because a null viewModel at that point registers no observers.
 */
package com.zoho.gc.livechat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.desk.conversation.chat.database.ZDChatLocalDataStore
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.chat.view.ChatFragment
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.filechooser.ZDFileChooserActivity
import com.zoho.desk.filechooser.ZDFileChooserUtil
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.database.ZDGCDatabase
import com.zoho.gc.livechat.network.ZDDownloadWorker
import com.zoho.gc.livechat.util.ChatUtils
import com.zoho.gc.livechat.util.MediaSizeUtils
import com.zoho.gc.livechat.util.MimeTypeParser
import com.zoho.gc.livechat.util.ZDGCSessionInfo
import java.io.File
import java.util.ArrayList
import java.util.Hashtable
import java.util.LinkedList

abstract class BaseChatFragment : Fragment(), ZDChatActionsInterface {
    /**
     * Assigned only through bindViewModel. It stays null until then, and every use goes through a
     * null check.
     */
    var viewModel: ChatViewModel? = null
        private set
    /**
     * Holds the message for a system-picker pick (request 56) between launch and result, because
     * that result returns only a uri. It is cleared in the result handler's finally block.
     */
    private var pendingMessage: Message? = null

    var chatFragment: ChatFragment? = null
    var progressBar: ProgressBar? = null

    var orgId: String = ""
    var botId: String = ""
    var flowId: String = ""
    var isBot: Boolean = true

    /**
     * Lazy, so requireContext runs only when the first download is queued, while the fragment is
     * attached.
     */
    private val workManager: WorkManager by lazy { WorkManager.getInstance(requireContext()) }

    abstract fun onDataCleared()
    abstract fun onPermissionGranted()
    /**
     * Called once from onCreate with freshly built stores. Subclasses set up their data layer here
     * instead of overriding onCreate.
     */
    abstract fun initDataStores(ds: NewChatDataStoreInterface, lds: ZDChatLocalDataStore, local: LocalDataSource)

    fun bindViewModel(viewModel: ChatViewModel) {
        this.viewModel = viewModel
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys keep their defaults, and a null string stored under a key becomes "".
        arguments?.let { bundle ->
            if (bundle.containsKey("orgId")) orgId = bundle.getString("orgId", "") ?: ""

            if (bundle.containsKey("botId")) {
                botId = bundle.getString("botId", "") ?: ""
                isBot = true
            }
            // flowId is read after botId, so when both keys are present isBot ends up false and
            // handleSessionState clears data by flowId.
            if (bundle.containsKey("flowId")) {
                flowId = bundle.getString("flowId", "") ?: ""
                isBot = false
            }
        }
        val db = ZDGCDatabase.getDatabase(requireContext())
        val chatDb = ZDChatDb.getInstance(requireContext())
        val localDataSource = LocalDataSource(db.sessionDao())
        val chatLocalDataStore = ZDChatLocalDataStore(chatDb!!.chatDao()!!)
        val dataStoreFactory =
            NewChatDataStoreFactory.create(requireContext())
        initDataStores(dataStoreFactory, chatLocalDataStore, localDataSource)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers the observers with viewLifecycleOwner, which is available by this point.
        observeViewModel()
    }

    fun observeViewModel() {
        viewModel?.sessionIdLiveData?.observe(viewLifecycleOwner) { showChatFragment(it) }
        viewModel?.sessionInfoLiveData?.observe(viewLifecycleOwner) { handleSessionState(it) }
        viewModel?.messagesLiveData?.observe(viewLifecycleOwner) { queueDownloads(it) }
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored here.
        if (requestCode == 55) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.isNotEmpty()) {
                // This branch is reached only when the first check failed, so the GRANTED case
                // does nothing. On a denial with no rationale to show, or with no activity, the
                // user is sent to the app settings page.
                when {
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> {}
                    // Permanently denied: send the user to the app's settings page
                    grantResults[0] == PackageManager.PERMISSION_DENIED -> if (activity == null || !ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )) {
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
                        startActivity(intent)
                    }
                }
            }
        }
    }

    fun launchFilePicker(acceptedType: String, message: Message) {
        if (acceptedType.contains("image") || acceptedType.contains("video") || acceptedType.contains("audio")) {
            val intent = Intent(activity, ZDFileChooserActivity::class.java)
            if (acceptedType.contains("image")) {
                intent.type = "image/*"
                intent.putExtra(
                    "title",
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_IMAGE)
                )
            } else if (acceptedType.contains("video")) {
                intent.type = "video/*"
                intent.putExtra(
                    "title",
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_VIDEO)
                )
            } else if (acceptedType.contains("audio")) {
                intent.type = "audio/*"
                intent.putExtra(
                    "title",
                    ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_AUDIO)
                )
            } else {
                intent.type = "*/*"
            }
            // Items are split on commas only, with no trimming, so any spaces stay inside the MIME
            // strings.
            val acceptArray: ArrayList<String> = ArrayList(acceptedType.split(",".toRegex()))
            intent.putExtra("MIME_TYPES", acceptArray)
            // The message goes inside the intent and comes back in the request-100 result, so
            // pendingMessage is not used on this path.
            intent.putExtra("payLoad", message)
            startActivityForResult(intent, 100)
        } else {
            // Other file types go through the system document picker
            val intent1 = Intent(Intent.ACTION_GET_CONTENT)
            intent1.addCategory(Intent.CATEGORY_OPENABLE)
            intent1.type = "*/*"

            val validMimeTypes = MimeTypeParser.getMimeTypes(acceptedType)
            intent1.putExtra(Intent.EXTRA_MIME_TYPES, validMimeTypes)
            pendingMessage = message
            startActivityForResult(intent1, 56)
        }
    }

    /**
     * Only RESULT_OK is handled. A cancelled pick triggers no onAction, and pendingMessage keeps
     * its value until the next request-56 result.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 56) {
                if (intent != null) {
                    try {
                        val uri = intent.data
                        val message = pendingMessage
                        // Turns the picked content uri into a file whose length() is compared with
                        // the limit below.
                        val resultFile = ZDFileChooserUtil.getInputStream(
                            context, uri, ZDFileChooserUtil.getDataColumn(context, uri)
                        )
                        // Throws if no message was stored. The catch logs the error, and no
                        // onAction is sent.
                        message!!
                        val fileLimit = MediaSizeUtils.getFileSize(message)
                        // length() is in bytes and the comparison is inclusive, so a file exactly
                        // at the limit is accepted.
                        if (resultFile.length() <= fileLimit) {
                            if (viewModel != null) {
                                // withAuthToken supplies the header map for the upload. "noError"
                                // is reported even when no viewModel is bound and nothing is
                                // uploaded.
                                ChatViewModel.withAuthToken { map -> viewModel?.uploadFile(resultFile, message, map) }
                            }
                            onAction(message.chat.sessionId, message.chat.messageId, "noError", HashMap())
                        } else {
                            val sizeText = MediaSizeUtils.formatSizeInMb(fileLimit)
                            val errorMap = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SIZE_VALIDATION, sizeText)
                            // The localized size message travels under "errorMessage" so the chat
                            // can show why the upload was refused.
                            onAction(message.chat.sessionId, message.chat.messageId, "onError", hashMapOf("errorMessage" to errorMap))
                        }
                    } catch (e: Exception) {
                        Logger.checkAndLogMessage("GALLERY REQUEST " + e.message)
                    } finally {
                        // Runs on success, rejection or exception, so a later pick never reuses an
                        // old message.
                        pendingMessage = null
                    }
                }
            } else if (requestCode == 100) {
                if (intent != null) {
                    try {
                        val location = intent.getStringExtra("uri")
                        // Both "payLoad" and "uri" are required. If either is missing, the
                        // exception is caught and logged, and no onAction is sent.
                        val message = intent.getParcelableExtra<Message>("payLoad")!!
                        val file = File(location!!)
                        val fileLimit = MediaSizeUtils.getFileSize(message)
                        if (file.length() <= fileLimit) {
                            if (viewModel != null) {
                                ChatViewModel.withAuthToken { map -> viewModel?.uploadFile(file, message, map) }
                            }
                            onAction(message.chat.sessionId, message.chat.messageId, "noError", HashMap())
                        } else {
                            val sizeText = MediaSizeUtils.formatSizeInMb(fileLimit)
                            val errorMap = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SIZE_VALIDATION, sizeText)
                            onAction(message.chat.sessionId, message.chat.messageId, "onError", hashMapOf("errorMessage" to errorMap))
                        }
                    } catch (e: Exception) {
                        Logger.checkAndLogMessage("GALLERY REQUEST " + e.message)
                    }
                }
            }
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written as true on every save.
        outState.putBoolean("orientationChanged", true)
    }

    /**
     * Reuses an existing "chatTag" child if one is present, for example after recreation, instead
     * of stacking a second ChatFragment.
     */
    private fun showChatFragment(sessionId: String) {
        progressBar?.visibility = View.GONE
        val fm: FragmentManager = childFragmentManager
        val ft = fm.beginTransaction()
        if (fm.findFragmentByTag("chatTag") == null) {
            // The bot id comes from the ZohoGC instance, not from this fragment's botId field.
            chatFragment = ChatFragment.newInstance(sessionId, ZohoGC.getInstance(requireContext()).getBotId())
            ft.replace(R.id.chat_area, chatFragment!!, "chatTag")
        } else {
            chatFragment = fm.findFragmentByTag("chatTag") as ChatFragment
            ft.show(chatFragment!!)
        }
        ft.commit()
    }

    /**
     * Only SESSION_EXPIRED is acted on; every other state is ignored.
     */
    private fun handleSessionState(info: ZDGCSessionInfo?) {
        if (info == ZDGCSessionInfo.SESSION_EXPIRED) {
            Toast.makeText(context, ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SESSION_EXPIRED), Toast.LENGTH_SHORT).show()
            // Stored data is keyed by botId for bots and by flowId for flows.
            val ud = if (isBot) botId else flowId

            ChatUtils.clearData(requireContext(), object : ZDChatCallback.ZDClearDataCallback {
                override fun onSuccess() {
                    onDataCleared()
                }
                // On failure onDataCleared is not called, so the subclass gets no notice.
                override fun onFailed(exception: Exception) {}
            }, ud)

            // The chat child is removed right away, without waiting for the clear callback.
            val ft = childFragmentManager.beginTransaction()
            val fm = childFragmentManager
            if (fm.findFragmentByTag("chatTag") != null) {
                chatFragment = fm.findFragmentByTag("chatTag") as ChatFragment?
                ft.remove(chatFragment!!)
            }
            ft.commit()
        }
    }

    /**
     * Loops over a LinkedList copy of the emitted list.
     */
    private fun queueDownloads(list: ArrayList<Message>) {
        val data: MutableList<Message> = LinkedList()
        data.addAll(list)
        for (message in data) {
            // Skips messages while detached, because requireContext below would throw without a
            // context.
            if (context == null) continue
            val type = message.chat.type
            if ("LAYOUT" == type) {
                for (layout in message.layouts) {
                    // Only AUDIO, IMAGE and VIDEO layouts are downloaded. Other layout types are
                    // skipped.
                    if ("AUDIO" != layout.type && "IMAGE" != layout.type && "VIDEO" != layout.type) continue

                    // Media is stored at filesDir/appId/<normalized layout id>, and that file's
                    // existence decides whether a download is queued.
                    val customFilesDir = File(requireContext().filesDir.absolutePath, message.chat.appId)
                    val fileName = ChatUtils.normalizeFileName(layout.id)

                    val file = File(customFilesDir.absolutePath, fileName)
                    if (!file.exists()) {
                        // The layout content is parsed as JSON, and its "source" string is the
                        // download url.
                        val map = Gson().fromJson(layout.content, Hashtable::class.java) as Hashtable<String, Any>
                        val url = map["source"] as String

                        val downloadWorkRequest = OneTimeWorkRequest.Builder(ZDDownloadWorker::class.java)
                        val data1 = Data.Builder().apply {
                            putString("url", url)
                            putString("fileName", fileName)
                            putString("messageId", message.chat.messageId)
                            putString("layoutId", layout.id)
                            putString("downloadFor", message.chat.type)
                            putString("appId", message.chat.appId)
                        }.build()

                        downloadWorkRequest.setInputData(data1)
                        // The unique work name is the layout id. REPLACE drops any earlier request
                        // for the same layout, so repeated emissions do not stack downloads.
                        workManager.beginUniqueWork(layout.id, ExistingWorkPolicy.REPLACE, downloadWorkRequest.build()).enqueue()
                    }
                }
            } else if ("ATTACHMENT" == type) {
                val att = ZDAttachmentUtil.getAttachment(message)
                val chatMessage = message.chat
                // The attachment file is named messageId_name inside the app's folder, which
                // matches the fileName passed to the worker.
                val attachmentPath = requireContext().filesDir.absolutePath + "/" + chatMessage.appId + "/" + chatMessage.messageId + "_" + att.name
                val file = File(attachmentPath)
                val appDir = File(requireContext().filesDir.absolutePath, chatMessage.appId)
                // Skips names that resolve outside the app folder. For example, the name
                // "a/../../b" gives messageId_a/../../b, which resolves to filesDir/b, so no
                // download is queued.
                if (!isInsideDirectory(appDir, file)) continue
                if (!file.exists()) {
                    val url = att.url
                    val downloadWorkRequest = OneTimeWorkRequest.Builder(ZDDownloadWorker::class.java)
                    val data1 = Data.Builder().apply {
                        putString("url", url)
                        putString("fileName", message.chat.messageId + "_" + att.name)
                        putString("messageId", message.chat.messageId)
                        putString("downloadFor", message.chat.type)
                        putString("appId", message.chat.appId)
                    }.build()

                    downloadWorkRequest.setInputData(data1)
                    // Keyed by message id, so there is at most one pending download per attachment
                    // message.
                    workManager.beginUniqueWork(message.chat.messageId, ExistingWorkPolicy.REPLACE, downloadWorkRequest.build()).enqueue()
                }
            }
        }
    }

    /**
     * The separator is appended so that a sibling folder does not match by prefix. With dir
     * /files/app, the file /files/app1/x fails because "/files/app/" is not a prefix, and the
     * directory path itself also fails.
     */
    private fun isInsideDirectory(dir: File, file: File): Boolean {
        val dirPath = dir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(dirPath)
    }
}
