/*
 * Mutable holder for one ad revenue record passed to ROIComputable.sendRevenue.
 */
package com.quanevo.analytics

class AdsDataModel
(
    var adPlatform: String,
    var adSource: String,
    var adFormat: String,
    var adUnitName: String,
    var value: Double,
    var currency: String
)
