// Stand-in for the help-desk SDK's DepartmentsList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class DepartmentsList {

    private ArrayList<Department> data = new ArrayList<>();

    public ArrayList<Department> getData() {
        return data;
    }
}
