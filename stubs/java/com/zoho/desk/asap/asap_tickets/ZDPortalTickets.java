// Stand-in for the help-desk SDK's tickets launcher (not in the bundled SDK): the class the home screen probes (ZDPCommonUtil.isMyTicketsAvailable).
package com.zoho.desk.asap.asap_tickets;

/** The tickets module's entry; its presence makes the help centre offer the tickets list. */
public class ZDPortalTickets {
}
