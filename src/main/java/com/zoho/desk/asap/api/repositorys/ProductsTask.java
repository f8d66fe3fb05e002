/*
 * Downloads the product list. run lets the base request run and returns early if zdPortalException
 * was set. Otherwise it enqueues getProducts with params and authorization. The parsed
 * ProductsList goes to onProductsDownloaded, and any failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class ProductsTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ProductsCallback productsCallback;

    public ProductsTask(TicketRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.ProductsCallback productsCallback) {
        // ApiRequest needs an enclosing DeskBaseAPIRepository, which this qualified super call
        // supplies.
        repository.super(params, zdPortalCallback);
        this.productsCallback = productsCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<ProductsList> callback = new ApiCallback<ProductsList>() {
            @Override
            public void onSuccess(ProductsList productsList) {
                productsCallback.onProductsDownloaded(productsList);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                productsCallback.onException(zdPortalException);
            }

        };
        // No id or body is sent; params and authorization are the only inputs.
        Call<ProductsList> call = DeskBaseAPIRepository.networkInterface.getProducts(params, authorization);
        // The call runs asynchronously, so run returns at once.
        call.enqueue(callback);
    }
}
