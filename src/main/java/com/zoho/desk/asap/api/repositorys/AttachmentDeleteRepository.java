/*
 * Deletes one attachment by id through the general deleteAttachment endpoint, with a
 * CommunityRepository as parent. It signals completion or the error to an
 * AttachmentDeleteCallback, and it matches the portal variant except for the endpoint and the
 * parent type.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class AttachmentDeleteRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.AttachmentDeleteCallback callback;
    public final String attachmentId;

    public AttachmentDeleteRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callBack, String attachmentId, ZDPortalCallback.AttachmentDeleteCallback callback) {
        parentRepository.super(params, callBack);
        this.callback = callback;
        this.attachmentId = attachmentId;
    }

    @Override
    public void run() {
        // If an exception is already set when the base step ends, run returns before
        // deleteAttachment is called, so no delete request is sent.
        super.run();
        if (exception != null) {
            return;
        }
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.deleteAttachment(attachmentId, params, authHeader);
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
