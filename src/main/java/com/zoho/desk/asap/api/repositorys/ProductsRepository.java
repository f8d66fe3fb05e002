/*
 * Fetches the product list with a TicketRepository as parent, then returns the ProductsList
 * through onProductsDownloaded or the error through onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class ProductsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ProductsCallback callback;

    public ProductsRepository(TicketRepository parentRepository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.ProductsCallback productsCallback) {
        parentRepository.super(params, callback);
        this.callback = productsCallback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // No path argument is needed, so every filter for the products request has to be carried
        // in params.
        Call<ProductsList> call = DeskBaseAPIRepository.networkInterface.getProducts( params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                ProductsList response = (ProductsList) object;
                // The cast relies on onSuccess receiving a ProductsList, the type the Call was
                // declared with.
                callback.onProductsDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
