/*
 * Holds one lazily created KnowledgeBaseRepository in a static field.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public class KnowledgeBaseRepository extends DeskBaseAPIRepository {

    public static KnowledgeBaseRepository instance;

    public KnowledgeBaseRepository(Context context) {
        super(context);
    }

    public static KnowledgeBaseRepository getInstance(Context context) {
        // Only the first call's context builds the instance; later calls ignore their context.
        if(instance==null) {
            instance = new KnowledgeBaseRepository(context);
        } return instance;
    }
}
