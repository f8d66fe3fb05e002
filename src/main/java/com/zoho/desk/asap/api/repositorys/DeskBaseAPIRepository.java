/*
 * Dispatches portal API calls. Each public fetch method wraps its callback in an ApiRequest
 * subclass and hands it to sendAPI. sendAPI first obtains the desk key, which is stored, fetched
 * through a config call, or an offline error. executeRequest then sets the portal id and, for a
 * signed-in user, obtains an OAuth token before the request runs. ApiRequest.run merges
 * parameters, reports any preset or offline error and copies the token into the fields subclasses
 * read; subclasses then enqueue their Retrofit call through the static networkInterface.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.DeskConfigApi;
import com.zoho.desk.asap.api.DeskNetworkInterface;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.ZohoNetworkProvider;
import com.zoho.desk.asap.api.util.ApiCallback;
import com.zoho.desk.asap.api.util.AttachmentFileHandler;
import com.zoho.desk.asap.api.util.AttachmentStatus;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;
import com.zoho.desk.asap.api.util.ZohoDeskUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeskBaseAPIRepository {


    /**
     * Created lazily by getInstance without locking; the Context from the first call is kept and
     * later contexts are ignored.
     */
    public static DeskBaseAPIRepository instance;

    public ZohoDeskPrefUtil prefUtil;

    /**
     * Static, yet replaced by every constructor call; request subclasses read it directly to build
     * their calls.
     */
    public static DeskNetworkInterface networkInterface;

    public Context context;

    public DeskBaseAPIRepository(Context context){
        this.context = context;
        prefUtil = ZohoDeskPrefUtil.getInstance(context);
        networkInterface = DeskNetworkInterface.Factory.create(context);
    }

    public static DeskBaseAPIRepository getInstance(Context context){
        if(instance == null) instance = new DeskBaseAPIRepository(context);
        return instance;
    }

    /**
     * Mutates and returns masterParam; a null or empty baseParam leaves it as is, and on a
     * duplicate key the baseParam value wins because putAll overwrites, e.g. {portalId=7} merged
     * with {portalId=9, from=0} gives {portalId=9, from=0}.
     */
    public HashMap<String,String> checkAndAddParams(HashMap<String,String> masterParam,HashMap<String,String> baseParam){
        if(baseParam != null && !baseParam.isEmpty())masterParam.putAll(baseParam);
        return masterParam;
    }


    /**
     * These four fetches use plain sendAPI, so a signed-in user's token is attached and otherwise
     * the request runs with a null token. Each callback is passed twice: as the generic callback
     * ApiRequest.run reports errors to, and as the typed callback the response handler uses.
     */
    public void getLayouts(final ZDPortalCallback.LayoutsCallback layoutsCallback,HashMap<String,String> params){

        sendAPI(new LayoutsRequest(this,params,layoutsCallback,layoutsCallback));

    }

    public void getDepartments(final ZDPortalCallback.DepartmensCallback departmentsCallback, HashMap<String,String> params){

        sendAPI(new DepartmentsRequest(this,params,departmentsCallback,departmentsCallback));

    }

    public void globalSearch(ZDPortalCallback.GlobalSearchCallback callback , HashMap<String,String> params){

        sendAPI(new GlobalSearchRequest(this,params,callback,callback));

    }

    /**
     * Accounts, profile, push, installation-id and set-user calls use sendAuthenticatedAPI, so
     * with no signed-in user the request runs with a 403 error preset and never reaches the
     * network.
     */
    public void getAccounts(ZDPortalCallback.AccountsCallback callback, HashMap<String,String> params){

        sendAuthenticatedAPI(new AccountsRequest(this,params,callback,callback));

    }

    public void getHCPref(ZDPortalCallback.HCPrefCallback callback, HashMap<String,String> params){

        sendAPI(new HCPrefRequest(this,params,callback,callback));

    }

    public void getProfileDetails(ZDPortalCallback.UserDetailsCallback callback ){

        sendAuthenticatedAPI(new UserDetailsRequest(this,null,callback,callback));

    }

    public void updateProfileDetails(ZDPortalCallback.UserDetailsCallback callback, HashMap<String,String> params ){

        // The caller's map becomes the JSON body through profileParams; null extra parameters
        // leave only portalId in the query.
        sendAuthenticatedAPI( new UpdateProfileRequest(this,null,callback,params,callback));

    }

    public void registerForPush(ZDPortalCallback.PushRegisterCallback pushCallback, boolean isPersistent, HashMap<String,String> params){

        sendAuthenticatedAPI(new PushRegisterRequest(this,params,pushCallback,isPersistent,pushCallback));

    }

    public void getInsId(final ZDPortalCallback.InstallationIdCallback installationIdCallBack){

        sendAuthenticatedAPI(new InstallationIdRequest(this,null, installationIdCallBack, installationIdCallBack));

    }

    public void getProfileInfo(ZDPortalCallback.SetUserCallback setUserCallback){

        sendAuthenticatedAPI(new SetUserRequest(this,null,setUserCallback,setUserCallback));

    }

    /**
     * Round-trips through a JSON string, so each map entry becomes a string property, e.g.
     * {key=value} becomes {"key":"value"}.
     */
    public JsonObject mapToJson(HashMap<String,String> params){

        Gson gson = new Gson();

        return gson.fromJson(gson.toJson(params), JsonObject.class);

    }

    public void sendAPI(ApiRequest request){

        sendAPI(request,false,false);

    }

    public void sendGuestAPI(ApiRequest request){

        sendAPI(request,false,true);

    }

    public void sendAuthenticatedAPI(ApiRequest request){

        sendAPI(request,true,false);

    }

    /**
     * A stored key runs the request at once. A pending Call is enqueued and the request runs when
     * it completes. An exception is attached so that run reports it.
     */
    public void sendAPI(final ApiRequest request, final boolean authRequired , final boolean guestAccess){

        Object initObj = getASAPConfigData();

        if(initObj instanceof String){

            executeRequest(request,(String)initObj,authRequired,guestAccess);

        }else if(initObj instanceof  Call){

            Call call = (Call)initObj;
            call.enqueue(new AttachmentFileHandler(context) {
                @Override
                public void onSuccess() {

                    // The key is read from prefUtil after the config call succeeds, not taken from
                    // the response object.
                    executeRequest(request,prefUtil.getDeskKey(),authRequired,guestAccess);

                }



                @Override
                public void onFailure(ZDPortalException exception) {


                    // Presetting exception makes ApiRequest.run report the config failure and
                    // makes the subclass skip its network call.
                    request.exception = exception;

                    request.run();

                }



            });

        }else if (initObj instanceof ZDPortalException){

            request.exception = (ZDPortalException)initObj;

            request.run();

        }

    }

    // Returns the stored desk key, a pending config call, or a network error
    public Object getASAPConfigData(){

        OkHttpClient.Builder httpClient = ZohoNetworkProvider.getClientBuilder();

        OkHttpClient client = httpClient.build();

        // Retrofit requires a base URL ending in a slash, hence the trailing "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ZohoDeskAPIImpl.getDomain() + "portal/api" + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        DeskConfigApi configAPI = retrofit.create(DeskConfigApi.class);

        if(!TextUtils.isEmpty(prefUtil.getDeskKey())){
            return prefUtil.getDeskKey();
        }

        String appId = prefUtil.getAppId();
        long orgId = prefUtil.getOrgId();

        HashMap<String,String> params = new HashMap<>();
        params.put("appId",appId);
        params.put("orgId",orgId+"");
        params.put("ostype","android");
        params.put("bundleName",context.getPackageName());

        // The Call is returned unexecuted; nothing is fetched until a caller enqueues it.
        if(ZohoDeskUtil.isConnectedToNetwork(context))return configAPI.fetchConfigData(params);
        ZohoDeskPortalSDK.Logger.checkAndLogMessage("No Network connection");
        return new ZDPortalException(101,"No Network connection");
    }

    /**
     * Credentials are saved first so getASAPConfigData reads the new ids. Only the Call outcome is
     * acted on: a stored key or an offline exception is dropped, and the empty overrides report
     * the result to no one.
     */
    public void checkAndInit(long orgId, String appId) {
        prefUtil.checkAndSaveAppCredentials(orgId, appId);
        if(!prefUtil.isInitFetchDone()){
            Object obj = getASAPConfigData();
            if(obj instanceof Call){
                ((Call)obj).enqueue(new AttachmentFileHandler(context) {

                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onFailure(ZDPortalException exception) {

                    }

                });
            }
        }
    }

    /**
     * For non-guest requests with a signed-in or IAM-logged-in user, the token is fetched
     * asynchronously through an AuthTokenCallback given the request, authRequired and the key.
     * Otherwise the request runs at once with no token, with a 403 error attached first only when
     * authRequired. Guest requests skip the sign-in checks and run without a token.
     */
    public final void executeRequest(ApiRequest request,String deskKey, boolean authRequired , boolean guestAccess){

        if(!guestAccess ){

            request.portalId = deskKey;

            if(prefUtil.isUserSignedIn() || ZohoDeskAPIImpl.getInstance(context).isIAMLoggedIn()) {

                AuthTokenCallback authCallback = new AuthTokenCallback(this, request, authRequired,deskKey);

                ZohoDeskAPIImpl.getInstance(context).startOAuthToken(authCallback);

            }else{

                if(authRequired) request.exception = new ZDPortalException(403,"Un Authenticated");

                request.run();

            }

        }else{

            request.portalId = deskKey;

            request.run();

        }


    }


    /**
     * Base of the request classes: the subclass constructor stores callbacks, this run prepares
     * params and errors, and each subclass run continues only while exception is still null.
     */
    public class ApiRequest implements Runnable{

        public HashMap<String,String> params = new HashMap<>();

        public HashMap<String,String> extraParams = new HashMap<>();

        public ZDPortalCallback callback;

        public String authToken;

        public String portalId;

        public ZDPortalException exception;

        // The names the request classes read: map is params, the auth header (set by AuthTokenCallback
        // as authHeader) is read as authToken, authorization, portalCallback or in headers, and
        // error / zdPortalException are the exception.
        public HashMap<String,String> map = params;

        public HashMap<String,String> headers = new HashMap<>();

        public String authHeader, authorization, portalCallback;

        public ZDPortalException error, zdPortalException;

        public ApiRequest(HashMap<String,String> param , ZDPortalCallback callback){

            // Stored by reference and may be null, which checkAndAddParams tolerates; params
            // itself starts empty for each request.
            extraParams = param;

            this.callback = callback;

        }

        @Override
        public void run() {

            // Put before the merge, so a portalId in the caller's parameters overrides this one.
            params.put("portalId",portalId);

            checkAndAddParams(params,extraParams);

            // Does not return; a preset exception skips the offline check below, so the callback
            // is notified once.
            if(exception != null){

                // Requires a non-null callback whenever an exception was preset; only the offline
                // branch checks for null.
                callback.onException(exception);

            }else if(!ZohoDeskUtil.isConnectedToNetwork(context)){
                // Code 101 matches the offline error from getASAPConfigData, so callers see the
                // same code whichever check fails.
                exception = new ZDPortalException(101,"No Network connection");
                if(callback != null)
                    callback.onException(exception);
            }

            // An unset authHeader leaves all three token fields null and adds no Authorization
            // header.
            authToken = authorization = portalCallback = authHeader;
            if(authHeader != null) headers.put("Authorization", authHeader);
            error = zdPortalException = exception;

        }


    }

    /**
     * Passes the raw byte stream to the callback; any exception in that step, including one thrown
     * by the callback itself, is reported as error 103.
     */
    public class DownloadAttachmentHandler extends ApiCallback{

        public ZDPortalCallback.DownloadAttachmentCallback callback;

        public DownloadAttachmentHandler(ZDPortalCallback.DownloadAttachmentCallback callback){
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object obj) {
            ResponseBody body = (ResponseBody)obj;

            try{

                callback.onAttachmentDownloaded(body.byteStream());

            }catch (Exception e){

                callback.onException(new ZDPortalException(103,"Parse Exception"));

            }
        }

        @Override
        public void onFailure(ZDPortalException exception) {

            callback.onException(exception);

        }

    }

    /**
     * Reports only through the callback with code 105; it neither throws nor returns a value, so
     * the call itself does not tell the caller the file was missing.
     */
    public void checkFileExistanceAndThrowError(ZDPortalCallback.UploadAttachmentCallback callback,File attachment){
        if(attachment == null || !attachment.exists()){
            callback.onException(new ZDPortalException(105,"File doesn't exist"));
        }
    }

    /**
     * Builds a multipart part named "file" whose body wraps the file and the upload callback in
     * AttachmentStatus; the result is left in part.
     */
    public class UploadAttachmentRequest extends ApiRequest{

        public MultipartBody.Part part;

        public File file;

        public ZDPortalCallback.UploadAttachmentCallback uploadCallback;

        public UploadAttachmentRequest(HashMap<String, String> param, final ZDPortalCallback.UploadAttachmentCallback callback, File file) {
            super(param, callback);

            this.file = file;

            this.uploadCallback = callback;

        }

        @Override
        public void run() {
            super.run();

            if(exception != null)return ;

            MimeTypeMap type = MimeTypeMap.getSingleton();

            // Without a dot lastIndexOf returns -1, so the position is 0 and the whole name is
            // used: "report.PDF" gives "pdf", "README" gives "readme".
            int extensionPosition = file.getName().lastIndexOf('.')+1;

            String extension = file.getName().substring(extensionPosition).toLowerCase();


            // An extension with no known MIME type yields an empty type string.
            String mimeType = (extension != null && type.getMimeTypeFromExtension(extension) != null ) ? (type.getMimeTypeFromExtension(extension)) : "";


            RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);

            AttachmentStatus uploadProgressRequestBody = new AttachmentStatus(file,requestBody,uploadCallback);

            part = MultipartBody.Part.createFormData
                    ("file", file.getName(), uploadProgressRequestBody);

        }

    }


}
