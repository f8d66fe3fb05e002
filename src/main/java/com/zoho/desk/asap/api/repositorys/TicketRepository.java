package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

/**
 * TicketRepository provides methods for interacting with ticket-related data,
 * including creating new tickets, uploading attachments, and retrieving ticket details.
 * It keeps a shared instance that is created on first use.
 */
public class TicketRepository extends DeskBaseAPIRepository {

    /**
     * Shared instance, created lazily; the check and assignment are not synchronized.
     */
    public static TicketRepository instance;
    public TicketRepository(Context context) {
        super(context);
    }

    /**
     * Retrieves the shared instance of the TicketRepository.
     * If the instance is not initialized, a new instance is created with the provided context.
     *
     * @param context The context used to initialize the TicketRepository (if necessary).
     * @return The shared instance of TicketRepository.
     */
    public static TicketRepository getInstance(Context context) {
        // The context matters only on first creation; later calls return the existing instance.
        if (instance == null) {
            instance = new TicketRepository(context);
        }
        return instance;
    }

}
