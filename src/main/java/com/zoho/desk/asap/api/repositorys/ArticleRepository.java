/*
 * Holds one shared ArticleRepository, created from the context passed to the first getInstance2
 * call.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public class ArticleRepository extends DeskBaseAPIRepository {
    public static ArticleRepository instance;

    public ArticleRepository(Context context) {
        super(context);
    }

    public static ArticleRepository getInstance2(Context context) {
        // Once the instance exists, later calls ignore their context argument.
        if (instance == null) {
            instance = new ArticleRepository(context);
        }
        return instance;
    }
}
