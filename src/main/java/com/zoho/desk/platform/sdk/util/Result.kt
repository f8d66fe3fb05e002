/*
 * Sealed base for the load outcomes, so a when over it can cover every subclass.
 */
package com.zoho.desk.platform.sdk.util

sealed class Result
