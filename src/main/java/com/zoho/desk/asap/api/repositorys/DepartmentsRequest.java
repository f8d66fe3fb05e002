/*
 * Fetches the portal's departments, reachable without sign-in: run adds portalId and the caller's
 * parameters, then enqueues the fetch with a DepartmentsResponseHandler that reports back through
 * departmentsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.util.HashMap;

public class DepartmentsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.DepartmensCallback departmentsCallback;

    public DepartmentsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.DepartmensCallback departmentsCallback) {

        repository.super(params, callback);

        this.departmentsCallback = departmentsCallback;

    }

    @Override
    public void run() {

        super.run();

        // Unlike the sibling requests this does not log; the base run has already reported the
        // error through the callback, so returning just skips the call.
        if(exception != null){

            return ;

        }

        DeskBaseAPIRepository.networkInterface.fetchDepartments(params,authToken)
                .enqueue(new DepartmentsResponseHandler(DepartmentsRequest.this));

    }

}
