/*
 * Passes the departments fetch result to the typed callback of the DepartmentsRequest that created
 * this handler, casting the body to DepartmentsList on success and forwarding the exception
 * unchanged on failure.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DepartmentsList;
import com.zoho.desk.asap.api.util.ApiCallback;

public class DepartmentsResponseHandler extends ApiCallback{

    public final DepartmentsRequest parent;

    public DepartmentsResponseHandler(DepartmentsRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object obj) {

        DepartmentsList departmentsList = (DepartmentsList)obj;

        parent.departmentsCallback.onDepartmentsDownloaded(departmentsList);

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.departmentsCallback.onException(exception);

    }

}
