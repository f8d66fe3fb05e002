/*
 * Deletes one attachment by id through the portal-delete endpoint, with a TicketRepository as
 * parent. It reports bare completion or the exception to an AttachmentDeleteCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class AttachmentDeleteFromPortalRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.AttachmentDeleteCallback callback;
    public final String attachmentId;

    /**
     * Two parameters differ only by case. callBack is the generic callback for the base request.
     * callback shadows the field and is the typed delete callback that this.callback stores.
     */
    public AttachmentDeleteFromPortalRepository(TicketRepository parentRepository, HashMap params, ZDPortalCallback callBack, String attachmentId, ZDPortalCallback.AttachmentDeleteCallback callback) {
        parentRepository.super(params, callBack);
        this.callback = callback;
        this.attachmentId = attachmentId;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // The reply body is not read. A response that reaches onSuccess counts as the deletion
        // having happened.
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.deleteAttachmentFromPortal(attachmentId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                callback.onAttachmentDeleted();
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
