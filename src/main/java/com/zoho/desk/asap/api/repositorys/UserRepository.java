/*
 * Keeps one lazily created UserRepository in a static field.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public class UserRepository extends DeskBaseAPIRepository {

    public static UserRepository instance;

    public UserRepository(Context context) {
        super(context);
    }

    public static UserRepository getInstance(Context context) {
        // Later calls return the stored instance and ignore their context argument.
        if(instance==null) {
            instance = new UserRepository(context);
        } return instance;
    }
}
