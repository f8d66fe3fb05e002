/*
 * Holds nine on/off permissions for ticket features, and every one defaults to true. The
 * constructor is private, so callers create a Builder, chain any of its setters, then call build
 * to get an immutable configuration. Any flag that was never set stays true.
 */
package com.zoho.desk.asap.asap_tickets.utils

/**
 * build always passes all nine values by position, so these defaults apply only to a call with no
 * arguments. The parameter order must match the argument order in build.
 */
class ZDPTicketConfiguration private constructor(
    val isReplyAllowed: Boolean = true,
    val isCommentAllowed: Boolean = true,
    val isTicketUpdateAllowed: Boolean = true,
    val isCommentEditAllowed: Boolean = true,
    val isCommentDeleteAllowed: Boolean = true,
    val isAddTicketAllowed: Boolean = true,
    val isHappinessThreadAllowed: Boolean = true,
    val isTicketPropertiesAllowed: Boolean = true,
    val isTicketChannelAllowed: Boolean = true,
) {
    /**
     * The Builder is mutable, and its fields can also be assigned directly. Each build call copies
     * the current values into a new configuration, so one Builder can produce several
     * configurations.
     */
    class Builder {
        var isReplyAllowed: Boolean = true
        var isCommentAllowed: Boolean = true
        var isTicketUpdateAllowed: Boolean = true
        var isCommentEditAllowed: Boolean = true
        var isCommentDeleteAllowed: Boolean = true
        var isAddTicketAllowed: Boolean = true
        var isHappinessThreadAllowed: Boolean = true
        var isTicketPropertiesAllowed: Boolean = true
        var isTicketChannelAllowed: Boolean = true

        /**
         * Each setter returns the same Builder so calls can be chained. For example,
         * Builder().isReplyAllowed(false).build() gives isReplyAllowed false and the other eight
         * true.
         */
        fun isReplyAllowed(isEnabled:Boolean):Builder{
            this.isReplyAllowed = isEnabled
            return this
        }

        fun isCommentAllowed(isEnabled:Boolean):Builder{
            this.isCommentAllowed = isEnabled
            return this
        }

        fun isTicketUpdateAllowed(isEnabled:Boolean):Builder{
            this.isTicketUpdateAllowed = isEnabled
            return this
        }
        fun isCommentEditAllowed(isEnabled:Boolean):Builder{
            this.isCommentEditAllowed = isEnabled
            return this
        }
        fun isCommentDeleteAllowed(isEnabled:Boolean):Builder{
            this.isCommentDeleteAllowed = isEnabled
            return this
        }
        fun isAddTicketAllowed(isEnabled:Boolean):Builder{
            this.isAddTicketAllowed = isEnabled
            return this
        }
        fun isHappinessThreadAllowed(isEnabled:Boolean):Builder{
            this.isHappinessThreadAllowed = isEnabled
            return this
        }
        fun isTicketPropertiesAllowed(isEnabled:Boolean):Builder{
            this.isTicketPropertiesAllowed = isEnabled
            return this
        }
        fun isTicketChannelAllowed(isEnabled:Boolean):Builder{
            this.isTicketChannelAllowed = isEnabled
            return this
        }

        /**
         * Arguments are positional, so reordering either list without the other silently swaps
         * flags.
         */
        fun build() = ZDPTicketConfiguration(
            isReplyAllowed,
            isCommentAllowed,
            isTicketUpdateAllowed,
            isCommentEditAllowed,
            isCommentDeleteAllowed,
            isAddTicketAllowed,
            isHappinessThreadAllowed,
            isTicketPropertiesAllowed,
            isTicketChannelAllowed,
        )
    }
}
