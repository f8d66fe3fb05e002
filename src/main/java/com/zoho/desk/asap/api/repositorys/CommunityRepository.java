package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

/**
 * CommunityRepository provides access to community-related data,
 * including topics, categories, comments and attachments.
 * It keeps a shared instance that is created on first use.
 */
public class CommunityRepository extends DeskBaseAPIRepository {

    /**
     * Shared instance, created lazily; the check and assignment are not synchronized, so parallel
     * first calls can each build one.
     */
    public static CommunityRepository instance;
    public CommunityRepository(Context context) {
        super(context);
    }

    /**
     * Retrieves the shared instance of the CommunityRepository.
     * If the instance is not initialized, a new instance is created with the provided context.
     *
     * @param context The context used to initialize the CommunityRepository (if necessary).
     * @return The shared instance of CommunityRepository.
     */
    public static CommunityRepository getInstance(Context context) {
        // The context is used only when the instance is first created; later calls ignore it.
        if (instance == null) {
            instance = new CommunityRepository(context);
        }
        return instance;
    }

}
