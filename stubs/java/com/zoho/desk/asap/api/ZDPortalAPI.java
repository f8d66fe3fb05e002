// Stand-in for the help-desk SDK's portal API facade (not in the bundled SDK), written from its callers: departments,
// layouts, products, accounts and help-center preferences, through the bundled request classes.
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.repositorys.ProductsRepository;
import com.zoho.desk.asap.api.repositorys.ProductsTask;
import com.zoho.desk.asap.api.repositorys.TicketRepository;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

public class ZDPortalAPI {

    public static void getDepartments(ZDPortalCallback.DepartmensCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) ZohoDeskAPIImpl.getInstance().ticketsAPIRepository.getDepartments(callback, params);
    }

    /** params: departmentId. */
    public static void getLayouts(ZDPortalCallback.LayoutsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) ZohoDeskAPIImpl.getInstance().ticketsAPIRepository.getLayouts(callback, params);
    }

    public static void getAccounts(ZDPortalCallback.AccountsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) ZohoDeskAPIImpl.getInstance().ticketsAPIRepository.getAccounts(callback, params);
    }

    public static void getHelpCenterPreferences(ZDPortalCallback.HCPrefCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) ZohoDeskAPIImpl.getInstance().ticketsAPIRepository.getHCPref(callback, params);
    }

    /** params: from, limit, departmentId. */
    public static void getProductsList(ZDPortalCallback.ProductsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAPI(new ProductsRepository(repository, params, callback, callback));
        }
    }

    /** params: as getProductsList, with searchStr. */
    public static void searchProducts(ZDPortalCallback.ProductsCallback callback, HashMap<String, String> params) {
        if (ZohoDeskAPIImpl.checkInit()) {
            TicketRepository repository = ZohoDeskAPIImpl.getInstance().ticketsAPIRepository;
            repository.sendAPI(new ProductsTask(repository, params, callback, callback));
        }
    }
}
