/*
 * Fans each lifecycle and revenue call out to every registered ROIComputable, in insertion order,
 * so callers can drive several trackers through one object. Call start before sendRevenue and
 * stop, since the shown implementations create their clients there.
 */
package com.quanevo.analytics.roi

import android.content.Context

import com.quanevo.analytics.AdsDataModel

class RoiBuilder private constructor(private val dependencies: List<ROIComputable>) {
    class Builder {
        private val dependencies: MutableList<ROIComputable> = mutableListOf()
        fun addDependency(dependency: ROIComputable): Builder {
            dependencies.add(dependency)
            return this
        }
        fun build(): RoiBuilder {
            // The copy keeps built instances unaffected by later addDependency calls.
            return RoiBuilder(dependencies.toList())
        }
    }

    fun start(
        context: Context,
        isDebug: Boolean
    ) {
        for(dependency in dependencies){
            dependency.start(context, isDebug)
        }
    }

    fun sendRevenue() {
        for(dependency in dependencies){
            dependency.sendRevenue()
        }
    }

    fun sendRevenue(params: AdsDataModel) {
        for(dependency in dependencies){
            dependency.sendRevenue(params)
        }
    }
    fun stop() {
        for(dependency in dependencies){
            dependency.stop()
        }
    }
}
