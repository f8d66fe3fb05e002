/*
 * Serves ticket-form data to callers through callbacks, answering from in-memory maps or the local
 * database when it can and otherwise calling the portal API. Each public getter checks its cache
 * first. On a miss, a private helper or a callback object downloads the data, stores it (for
 * paginated data, only the first unfiltered page) and then invokes the caller's callback.
 * Templates and fields are cached per department and then per layout, and sections per layout
 * only. Accounts, products and departments are kept in lists or per-department maps. Thread
 * details and departments are also written to the ticket database, while ticket updates and
 * contact creation go straight to the API.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalAPI
import com.zoho.desk.asap.api.ZDPortalContactsAPI
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.ASAPAccounts
import com.zoho.desk.asap.api.response.Department
import com.zoho.desk.asap.api.response.DepartmentsList
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.api.response.LayoutRule
import com.zoho.desk.asap.api.response.LayoutRulesList
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.ProductsList
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketFieldsList
import com.zoho.desk.asap.api.response.TicketForm
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.api.response.TicketTemplate
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.api.response.ValidationRule
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase
import com.zoho.desk.asap.asap_tickets.utils.FieldFilters

/**
 * Caches live in this instance's fields, so they last only as long as the instance and are not
 * shared with other instances.
 */
class TicketsRepository(context: Context) {

    val layoutsMap = hashMapOf<String, ArrayList<Layout>>()
    /**
     * Templates keyed by department id, then layout id; holds only first pages.
     */
    private val templatesMap = hashMapOf<String,HashMap<String,ArrayList<TicketTemplate>>>()
    /**
     * Layout rules keyed by department id, then layout id, holding the downloaded rule objects
     * after any label rewriting.
     */
    private val layoutRulesMap = hashMapOf<String,HashMap<String,ArrayList<LayoutRule>>>()
    val validationRulesMap = hashMapOf<String,HashMap<String,ArrayList<ValidationRule>>>()
    /**
     * Ticket sections keyed by layout id alone, so the department passed to getTicketSections
     * plays no part in a cache hit.
     */
    private val sectionsMap = hashMapOf<String,ArrayList<TicketSection>>()
    /**
     * Ticket fields keyed by department id, then layout id.
     */
    private val fieldsMap = hashMapOf<String,HashMap<String,ArrayList<TicketField>>>()
    /**
     * First page of the unfiltered account list; filled by AccountsDownloadCallback and emptied
     * when an account request fails.
     */
    private val accounts = arrayListOf<ASAPAccount>()
    /**
     * First unfiltered page of products per department id; ProductsDownloadCallback never stores
     * an empty list here.
     */
    private val productsMap = hashMapOf<String,ArrayList<Product>>()
    /**
     * Departments added after a successful download; once non-empty, getDepartments answers from
     * it without calling the API.
     */
    private var departments = arrayListOf<DepartmentEntity>()
    /**
     * Used to turn raw or differently typed responses into typed lists by serializing to JSON and
     * parsing back.
     */
    val gson = Gson()
    /**
     * Nullable; every read goes through ?., so a null value makes orgId and departmentId null,
     * which skips the label rewrites and the department filter.
     */
    var prefUtil: ZohoDeskPrefUtil? = ZohoDeskPrefUtil.getInstance(context)
    var database: DeskTicketsDatabase =
        DeskTicketsDatabase.getInstance(context)

    fun getAccounts(
        from: Int,
        limit: Int,
        startsWith: String?,
        onCompleted: (list: ArrayList<ASAPAccount>?, startsWith: String?) -> Unit
    ) {
        // The cached list serves only the first page with no prefix; any later page, any prefix or
        // an empty cache goes to the API.
        if (from == 1 && accounts.isNotEmpty() && (startsWith.isNullOrBlank())){
            onCompleted(accounts,startsWith)
        } else {
            val paramMap: HashMap<String, String> = HashMap()
            paramMap["from"] = "$from"
            paramMap["limit"] = "$limit"
            if(!TextUtils.isEmpty(startsWith)){
                paramMap["startsWith"] = startsWith.toString()
            }
            // The callback gets from and startsWith so it can decide whether to cache the page and
            // can echo the prefix back to the caller.
            ZDPortalAPI.getAccounts(
                AccountsDownloadCallback(from, startsWith, this@TicketsRepository, onCompleted),
                paramMap
            )
        }
    }
    fun getTemplates(
        departmentId: String, layoutId: String, from: Int, limit: Int,
        onCompleted: (ArrayList<TicketTemplate>?) -> Unit
    ) {
        // Only first-page requests can be served from the cache, because only first pages are
        // stored; a missing department or layout entry falls through to a download.
        if (from == 1){
            templatesMap[departmentId]?.let {
                it[layoutId]?.let { templates ->
                    onCompleted(templates)
                } ?: run {
                    getTemplatesList(
                        departmentId, layoutId,from, limit, onCompleted
                    )
                }
            } ?: run {
                getTemplatesList(
                    departmentId, layoutId,from, limit, onCompleted
                )
            }
        } else {
            getTemplatesList(
                departmentId, layoutId,from, limit, onCompleted
            )
        }
    }
    /**
     * Downloads one page of templates for a department and layout; onCompleted gets the parsed
     * list, or null on any API exception.
     */
    private fun getTemplatesList(departmentId: String, layoutId: String, from: Int, limit: Int, onCompleted: (ArrayList<TicketTemplate>?) -> Unit) {
        val paramMap = HashMap<String,String>().apply {
            put("from",from.toString())
            put("limit",limit.toString())
            put("departmentId",departmentId)
            put("layoutId",layoutId)
        }
        ZDPortalTicketsAPI.getTemplatesList(
            object :
                ZDPortalCallback.TemplatesListCallback {
                override fun onTemplatesListDownloaded(rawTemplates: ArrayList<*>) {
                    // The API hands back untyped elements, so they are serialized to JSON and
                    // parsed back with a TypeToken to get TicketTemplate objects.
                    val templatesList: ArrayList<TicketTemplate> = gson.fromJson(gson.toJson(rawTemplates), object : TypeToken<ArrayList<TicketTemplate>>() {}.type)
                    // Reuses the department's existing map so templates cached for its other
                    // layouts survive; a new map is made only when the department has none yet.
                    val layoutsOfDepartment = templatesMap[departmentId] ?: run {
                        HashMap<String, ArrayList<TicketTemplate>>()
                    }
                    // Only page one is cached, replacing any earlier page one for this layout;
                    // later pages reach the caller without being stored.
                    if (from == 1){
                        layoutsOfDepartment[layoutId] = templatesList
                        templatesMap[departmentId] = layoutsOfDepartment
                    }
                    onCompleted(templatesList)
                }

                override fun onException(exception: ZDPortalException) {
                    onCompleted(null)

                }

            }, paramMap
        )
    }

    fun getProducts(
        departmentId: String,
        searchStr: String?,
        from: Int,
        limit: Int,
        onSuccess: (ArrayList<Product>?, String?) -> Unit,
        onFail: (ZDPortalException?) -> Unit ) {
        // Only an unfiltered first page can come from the cache, and an empty cached list counts
        // as a miss.
        if (from == 1 && (searchStr.isNullOrBlank())){
            productsMap[departmentId]?.let {
                if (it.isNotEmpty()){
                    onSuccess(productsMap[departmentId],searchStr)
                } else {
                    getProductsList(
                        departmentId,
                        searchStr,
                        from,
                        limit,
                        onSuccess,
                        onFail
                    )
                }

            } ?: run {
                getProductsList(
                    departmentId,
                    searchStr,
                    from,
                    limit,
                    onSuccess,
                    onFail
                )
            }
        } else {
            getProductsList(
                departmentId,
                searchStr,
                from,
                limit,
                onSuccess,
                onFail
            )
        }
    }
    /**
     * Stores the first unfiltered page in productsMap and forwards results; as a nested class it
     * reaches the private map through the repository reference.
     */
    class ProductsDownloadCallback(
        private val from: Int,
        private val searchStr: String?,
        private val repository: TicketsRepository,
        private val departmentId: String,
        private val onSuccess: (ArrayList<Product>?, String?) -> Unit,
        private val onFail: (ZDPortalException?) -> Unit
    ) : ZDPortalCallback.ProductsCallback {
        override fun onProductsDownloaded(list: ProductsList?) {
            val productsList = list?.data
            // A null response or an empty list becomes onFail(null), which callers can tell apart
            // from onFail(e) for API errors.
            if (productsList.isNullOrEmpty()) {
                onFail(null)
            } else {
                // Same condition as the cache check in getProducts, so only pages that getProducts
                // could later serve from the cache are stored.
                if (from == 1 && (searchStr.isNullOrBlank())){
                    repository.productsMap[departmentId] = productsList
                }
                onSuccess(productsList, searchStr)
            }
        }

        override fun onException(e: ZDPortalException) {
            onFail(e)
        }


    }

    private fun getProductsList(
        departmentId: String,
        searchStr: String?,
        from: Int,
        limit: Int,
        onSuccess: (ArrayList<Product>?, String?) -> Unit,
        onFail: (ZDPortalException?) -> Unit
      ) {
        val paramMap = HashMap<String,String>().apply {
            put("from",from.toString())
            put("limit",limit.toString())
            put("departmentId",departmentId)
        }
        val productsCallback = ProductsDownloadCallback(
            from,
            searchStr,
            this@TicketsRepository,
            departmentId,
            onSuccess,
            onFail
        )
        // A null or empty search string uses the plain list call; otherwise searchStr is added and
        // the search call is used, with the same paging parameters and callback.
        if (TextUtils.isEmpty(searchStr)) {
                ZDPortalAPI.getProductsList(productsCallback, paramMap)
            } else {
                 paramMap["searchStr"] = searchStr.toString()
                 ZDPortalAPI.searchProducts(productsCallback, paramMap)

          }


    }

    fun getLayoutRules(
        departmentId: String, layoutId: String,
        onCompleted: (ArrayList<LayoutRule>?) -> Unit
    ) {
        // Layout rules are not paged, so any cached list for the department and layout is returned
        // directly.
        layoutRulesMap[departmentId]?.let {
            it[layoutId]?.let { list ->
                onCompleted(list)
            } ?: run {
                getRulesList(departmentId,layoutId,onCompleted)
            }
        } ?: run {
            getRulesList(departmentId,layoutId,onCompleted)
        }
    }
    private fun getRulesList(
        departmentId: String, layoutId: String,
        onCompleted: (ArrayList<LayoutRule>?) -> Unit
    ) {
        val paramMap = HashMap<String,String>().apply {
            put("departmentId",departmentId)
            put("layoutId",layoutId)
        }
        ZDPortalTicketsAPI.getLayoutRules(
            object :
                ZDPortalCallback.LayoutRulesCallback {
                override fun onLayoutRulesDownloaded(layoutRulesList: LayoutRulesList) {
                    val layoutsOfDepartment = hashMapOf<String,ArrayList<LayoutRule>>()
                    // Section labels are replaced only for one specific organization
                    val orgId = prefUtil?.orgId
                    // The rewrite changes the downloaded rule objects in place, so both the cached
                    // list and the list given to onCompleted carry the replaced labels.
                    if(orgId != null && 60006847101L == orgId) {
                        for (layoutRule in layoutRulesList.data) {
                            for(rule in layoutRule.fieldConditions){
                                // Iterates over a copy because the loop removes and adds entries
                                // in showSections. The replacement goes to the end, e.g. ["A","B"]
                                // with A mapped to "X" becomes ["B","X"].
                                for (section in ArrayList(rule.actions.showSections)) {
                                    val fieldLabels = FieldFilters.fieldLabels
                                    // Only a present, non-empty mapping replaces a section name;
                                    // otherwise the name stays.
                                    if (fieldLabels[section] != null && fieldLabels[section]!!.isNotEmpty()) {
                                        rule.actions.showSections.remove(section)
                                        (rule.actions.showSections as ArrayList<String>).add(
                                            fieldLabels[section]!!
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // The rules are cached before onCompleted runs, so a call made from inside the
                    // callback already hits the cache.
                    layoutsOfDepartment[layoutId] = layoutRulesList.data
                    layoutRulesMap[departmentId] = layoutsOfDepartment
                    onCompleted(layoutRulesList.data)
                }

                override fun onException(exception: ZDPortalException) {
                    // Nothing is cached on error, so the next call downloads again.
                    onCompleted(null)
                }

            },paramMap
        )
    }
    /**
     * Returns a thread from the local database when it holds content, else downloads it, stores it
     * and returns the stored row.
     */
    fun getThreadDetails(ticketId:String,threadId:String,onSuccess:(TicketThreadEntity)->Unit,onFail:(ZDPortalException)->Unit) {
        // The DAO is read synchronously on the calling thread.
        val storedContent = database.ticketThreadDAO().getTicketThread(threadId)
        // A stored row with empty content counts as a miss, so threads saved without a body are
        // fetched again.
        if (storedContent == null || TextUtils.isEmpty(storedContent.content)){
            ZDPortalTicketsAPI.getThreadDetails(
                object : ZDPortalCallback.ThreadDetailsCallback {
                    override fun onThreadDetailsCallback(thread: TicketThread) {
                        database.insertTicketThread(thread)
                        // Reads the row back after inserting so the caller gets the entity as
                        // stored, not the raw TicketThread.
                        onSuccess(database.ticketThreadDAO().getTicketThread(threadId))
                    }

                    override fun onException(exception: ZDPortalException) {
                        onFail(exception)
                    }
                }, ticketId, threadId,null)
        } else {
            onSuccess(storedContent)
        }
    }
    fun updateTicket(ticketId: String?, ticketData: HashMap<String, Any?>,onSuccess:(ticket:Ticket) -> Unit,onFail:(ZDPortalException?) -> Unit){
        // The updated ticket reaches onSuccess. A null ticket gives onFail(null) and an API error
        // gives onFail(e). No cache in this class is touched.
        ZDPortalTicketsAPI.updateTicket(TicketDetailsDownloadCallback(onFail, onSuccess),ticketId,ticketData,null)
    }
    fun getDepartments(onSuccess:(departments:ArrayList<DepartmentEntity>)->Unit,onFail:(ZDPortalException)->Unit) {
        // Once loaded, the same in-memory list object is handed out on every call.
        if (departments.isNotEmpty()){
            onSuccess(departments)
        } else {
            ZDPortalAPI.getDepartments(object :  ZDPortalCallback.DepartmensCallback{
                override fun onDepartmentsDownloaded(response: DepartmentsList) {
                    val displayDepartment = arrayListOf<Department>()
                    val  departmentsList = response.getData()
                    val departmentId = prefUtil?.departmentId
                    // With a configured department id, only the department whose id string equals
                    // it is kept, e.g. "5" with ids 3 and 5 keeps 5. If none matches, the result
                    // is empty. Without one, all departments are kept.
                    if(!TextUtils.isEmpty(departmentId)){
                        val department = departmentsList.firstOrNull{departmentId == it.id.toString()}
                        if (department!=null) {
                            displayDepartment.add(department)
                        }
                    }else {
                        displayDepartment.addAll(departmentsList)
                    }
                    val departmentString = gson.toJson(displayDepartment)
                    // Converts Department into DepartmentEntity by matching JSON field names,
                    // which DepartmentsTypeToken makes possible for the generic list.
                    val parsedDepartments: ArrayList<DepartmentEntity> = gson.fromJson(departmentString,DepartmentsTypeToken().type)
                    // Persisted first and then kept in memory, so both hold the same filtered set.
                    database.departmentDao().departmentsSync(parsedDepartments)
                    departments.addAll(parsedDepartments)
                    onSuccess(parsedDepartments)

                }
                override fun onException(exception: ZDPortalException) {
                    onFail(exception)
                    // Runs after onFail, clearing stored departments while the in-memory list,
                    // empty on this path, is left unchanged.
                    database.departmentDao().deleteDepartments()
                }

            },null)
        }
    }
    fun getTicketFields(
        departmentId: String, layoutId: String,
        onSuccess: (returnList: ArrayList<TicketField>) -> Unit,
        onFail: (ZDPortalException) -> Unit
    ) {
        // A miss occurs when either the department or its layout has no entry.
        if (fieldsMap[departmentId]?.get(layoutId) == null) {
            val paramMap = HashMap<String,String>().apply {
                put("departmentId",departmentId)
                put("layoutId",layoutId)
            }
            ZDPortalTicketsAPI.getTicketFields(
                object :
                    ZDPortalCallback.TicketFieldsCallback {
                    override fun onTicketFieldsDownloaded(ticketFieldsList: TicketFieldsList) {
                        // Keeps the department's other layouts by reusing its existing map.
                        val layoutsOfDepartment = fieldsMap[departmentId] ?: run {
                            hashMapOf<String, ArrayList<TicketField>>()
                        }
                        layoutsOfDepartment[layoutId] = ticketFieldsList.data
                        fieldsMap[departmentId] = layoutsOfDepartment
                        onSuccess(ticketFieldsList.data)
                    }

                    override fun onException(exception: ZDPortalException) {
                        onFail(exception)
                    }

                }, paramMap, "apiName"
            )
        } else {
            // Returns the cached list object itself, so changes made by a caller show up in later
            // calls.
            onSuccess(fieldsMap[departmentId]!![layoutId]!!)
        }
    }
    fun getTicketSections(
        departmentId: String, layoutId: String,
        onSuccess: (sections: ArrayList<TicketSection>) -> Unit, onFail: (ZDPortalException) -> Unit
    ) {
        // Looked up by layout id only, matching how sectionsMap is filled below.
        var list = sectionsMap[layoutId]
            if (list == null) {
                val paramMap = HashMap<String,String>()
                paramMap["departmentId"] = departmentId
                paramMap["layoutId"] = layoutId
                ZDPortalTicketsAPI.getTicketForm(object :
                    ZDPortalCallback.TicketFormCallback {
                    override fun onTicketFormDownloaded(ticketForm: TicketForm) {
                        // A form-less response fails with code 104 and caches nothing, so the next
                        // call retries.
                        if (ticketForm.form != null) {
                            // Labels are replaced and the priority field hidden only for one specific organization
                            val orgId = prefUtil?.orgId
                            if(orgId != null && 60006847101L == orgId) {
                                for (section in ticketForm.form.sections) {
                                    if (section.sectionName != null) {
                                        val fieldLabels = FieldFilters.fieldLabels
                                        // A section name is replaced only by a present, non-empty
                                        // mapping.
                                        if (fieldLabels[section.sectionName].isNullOrEmpty().not()) {
                                            section.sectionName = fieldLabels[section.sectionName]
                                        }
                                    }
                                    // Remembers only the last field whose apiName is "priority" in
                                    // the section and removes it after the loop, since removing
                                    // while iterating section.fields would break the loop.
                                    var priorityField: TicketField? = null
                                    for (field in section.fields) {
                                        if (field.displayLabel != null) {
                                            val fieldLabels = FieldFilters.fieldLabels
                                            if (fieldLabels[field.displayLabel].isNullOrEmpty()
                                                    .not()
                                            ) {
                                                field.displayLabel = fieldLabels[field.displayLabel]
                                            }
                                        }
                                        if ("priority" == field.apiName) {
                                            priorityField = field
                                        }
                                    }
                                    if (priorityField!=null){
                                        section.fields.remove(priorityField)
                                    }
                                }
                            }

                            // The cached sections already have rewritten labels and no priority
                            // field, so cache hits return the same edited form.
                            sectionsMap[layoutId] = ticketForm.form.sections
                            onSuccess(ticketForm.form.sections)
                        } else {
                            onFail(ZDPortalException(104, "No data"))
                        }

                    }

                    override fun onException(exception: ZDPortalException) {
                        onFail(exception)
                    }

                }, paramMap,"multiLayout,providePHIDetails,showIsNested")
            } else {
                onSuccess(list)
            }
    }

    /** Creates a contact for an email the portal does not know (a CC typed on a ticket). */
    fun addContact(email: String, onSuccess: (ASAPContact) -> Unit, onError: (ZDPortalException) -> Unit) {
        // The last name is the text before the first "@", e.g. "name@host" gives "name"; an email
        // without "@" is used whole.
        ZDPortalContactsAPI.createContact(ContactCallbackAdapter(onSuccess, onError), hashMapOf<String, Any>("email" to email, "lastName" to email.substringBefore("@")), null)
    }

    /**
     * Subclassing TypeToken keeps the generic list type at runtime, which Gson needs to build
     * DepartmentEntity elements rather than plain maps.
     */
    class DepartmentsTypeToken: TypeToken<ArrayList<DepartmentEntity>>()

    class AccountsDownloadCallback(
        val from: Int,
        val startsWith: String?,
        val repository: TicketsRepository,
        val onCompleted: (list: ArrayList<ASAPAccount>?, startsWith: String?) -> Unit
    ) :
        ZDPortalCallback.AccountsCallback {
        override fun onAccountsDownloaded(accounts: ASAPAccounts?) {
            accounts?.let {
                val accountsList = it.data
                if (accountsList != null) {
                    // Only the first unfiltered page is cached, appended to the shared list; later
                    // pages and prefix searches are just forwarded.
                    if (from == 1 && (startsWith.isNullOrBlank())){
                        repository.accounts.addAll(accountsList)
                    }
                    onCompleted(accountsList,startsWith)
                }
            }

        }

        override fun onException(e: ZDPortalException) {
            // On failure the cache is emptied and the caller gets that same, now empty, list
            // rather than null.
            repository.accounts.clear()
            onCompleted(repository.accounts,startsWith)
        }
    }
    class TicketDetailsDownloadCallback(
        private val onFail: (ZDPortalException?) -> Unit,
        private val onSuccess: (Ticket) -> Unit
    ): ZDPortalCallback.TicketDetailsCallback {
        override fun onTicketDetailsCallback(ticket: Ticket?) {
            // A missing ticket is reported as onFail(null), distinct from onFail(e) for API
            // exceptions.
            if(ticket == null){
                onFail(null)
            } else {
                onSuccess(ticket)
            }
        }

        override fun onException(e: ZDPortalException) {
            onFail(e)
        }
    }
}
