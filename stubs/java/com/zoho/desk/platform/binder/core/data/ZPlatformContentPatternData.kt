// Stand-in for the help-desk platform's list/content record (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.data

/** A record of a list or content segment; section groups records under a section header. */
open class ZPlatformContentPatternData(
    uniqueId: String,
    data: Any? = null,
    patternKey: String? = null,
    var section: String? = null
) : ZPlatformPatternData(uniqueId, data, patternKey)
