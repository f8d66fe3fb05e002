// Stand-in for the help-desk SDK's ticket module state holder (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.response.TicketField;
import com.zoho.desk.asap.api.response.TicketSection;
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The tickets module's shared state: the ticket repository, the host's callback and configuration, pre-fill values; rule patterns and date forms. */
public class RepositoryLocator {

    private static RepositoryLocator instance;

    private ZDPortalCallback.CreateTicketCallback createTicketCallback;

    private ZDPTicketConfiguration ticketConfiguration;

    private TicketsRepository apiRepository;

    /** department id -> layout id -> values the form starts with. */
    private final HashMap<String, HashMap<String, List<PreFillTicketField>>> preFillTicketFieldMap = new HashMap<>();

    /** department id -> layout id -> the only fields the form shows. */
    private final HashMap<String, HashMap<String, List<String>>> visibleFieldsMap = new HashMap<>();

    public static synchronized RepositoryLocator getInstance() {
        if (instance == null) instance = new RepositoryLocator();
        return instance;
    }

    public ZDPortalCallback.CreateTicketCallback getCreateTicketCallback() {
        return createTicketCallback;
    }

    public void setCreateTicketCallback(ZDPortalCallback.CreateTicketCallback createTicketCallback) {
        this.createTicketCallback = createTicketCallback;
    }

    public ZDPTicketConfiguration getTicketConfiguration() {
        return ticketConfiguration;
    }

    public void setTicketConfiguration(ZDPTicketConfiguration ticketConfiguration) {
        this.ticketConfiguration = ticketConfiguration;
    }

    public synchronized TicketsRepository getAPIRepoInstance(Context context) {
        if (apiRepository == null) apiRepository = new TicketsRepository(context.getApplicationContext());
        return apiRepository;
    }

    public HashMap<String, HashMap<String, List<PreFillTicketField>>> getPreFillTicketFieldMap() {
        return preFillTicketFieldMap;
    }

    public HashMap<String, HashMap<String, List<String>>> getVisibleFieldsMap() {
        return visibleFieldsMap;
    }

    /** Keeps, for this department and layout, the host's pre-fill values of the fields the form's sections hold. */
    public void initPreFillValues(List<TicketSection> sections, String deptId, String layoutId, List<PreFillTicketField> values) {
        if (sections == null || deptId == null || layoutId == null) return;
        ArrayList<PreFillTicketField> kept = new ArrayList<>();
        for (PreFillTicketField value : values) {
            for (TicketSection section : sections) {
                for (TicketField field : section.getFields()) {
                    if (value.getFieldApiName().equals(field.getApiName()) && !kept.contains(value)) kept.add(value);
                }
            }
        }
        HashMap<String, List<PreFillTicketField>> byLayout = preFillTicketFieldMap.get(deptId);
        if (byLayout == null) preFillTicketFieldMap.put(deptId, byLayout = new HashMap<>());
        byLayout.put(layoutId, kept);
    }

    /**
     * Whether a rule's pattern holds: the numbers in the pattern ("1 AND (2 OR 3)") stand for the
     * results (1 true, 0 false) of its conditions in order. No pattern means all conditions must hold.
     */
    public boolean isPatternSatisfied(String pattern, List<Integer> results) {
        if (results == null || results.isEmpty()) return false;
        if (pattern == null || pattern.trim().isEmpty()) {
            for (Integer r : results) if (r == null || r != 1) return false;
            return true;
        }
        String[] tokens = pattern.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+");
        int[] pos = {0};
        return orExpr(tokens, pos, results);
    }

    private boolean orExpr(String[] t, int[] pos, List<Integer> results) {
        boolean value = andExpr(t, pos, results);
        while (pos[0] < t.length && t[pos[0]].equalsIgnoreCase("OR")) {
            pos[0]++;
            value = andExpr(t, pos, results) | value;
        }
        return value;
    }

    private boolean andExpr(String[] t, int[] pos, List<Integer> results) {
        boolean value = term(t, pos, results);
        while (pos[0] < t.length && t[pos[0]].equalsIgnoreCase("AND")) {
            pos[0]++;
            value = term(t, pos, results) & value;
        }
        return value;
    }

    private boolean term(String[] t, int[] pos, List<Integer> results) {
        String token = t[pos[0]++];
        if (token.equals("(")) {
            boolean value = orExpr(t, pos, results);
            pos[0]++; // ")"
            return value;
        }
        int index = Integer.parseInt(token) - 1;
        return index >= 0 && index < results.size() && Integer.valueOf(1).equals(results.get(index));
    }

    /** The drawable of a ticket's channel (mail, web, chat...): a plain placeholder for every channel. */
    public int getChannelIcon(String channel) {
        return com.zoho.desk.asap.asap_tickets.R.drawable.zdp_ic_thread_in;
    }

    /** A server date (yyyy-MM-dd) as the form shows it (dd-MM-yyyy); other text is kept. */
    public String parseServerDate(String date) {
        if (date == null) return null;
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A server time (ISO, UTC) as the form shows it, in the device's 12 or 24 hour form; other text is kept. */
    public String parseServerDateTime(Context context, String dateTime) {
        if (dateTime == null) return null;
        try {
            Date date = parseDate(dateTime);
            String pattern = DateFormat.is24HourFormat(context) ? "dd-MM-yyyy HH:mm" : "dd-MM-yyyy hh:mm a";
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /** A server time (ISO, UTC). */
    public Date parseDate(String dateTime) throws ParseException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.parse(dateTime);
    }
}
