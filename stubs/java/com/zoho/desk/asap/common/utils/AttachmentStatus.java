// Stand-in for the help-desk SDK's attachment download state (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.common.utils;

/** Where a listed attachment's download stands; the attachment views pick their icon from it. */
public enum AttachmentStatus { DOWNLOAD_NOT_STARTED, DOWNLOADING, DOWNLOADED }
