/*
 * Fans one consent update out to every registered DMAComputable, in the order the dependencies
 * were added to Builder.
 */
package com.quanevo.analytics.dma

import android.content.Context

class DmaBuilder private constructor(private val dependencies: List<DMAComputable>) {
    class Builder {
        private val dependencies: MutableList<DMAComputable> = mutableListOf()
        fun addDependency(dependency: DMAComputable): Builder {
            dependencies.add(dependency)
            return this
        }
        fun build(): DmaBuilder {
            // toList() copies the list, so later addDependency calls on the same Builder don't
            // change instances already built.
            return DmaBuilder(dependencies.toList())
        }
    }

    fun start(
        context: Context,
        isGdprStatus: Boolean,
        isAdsPersonalization: Boolean
    ) {
        for(dependency in dependencies){
            dependency.start(context, isGdprStatus, isAdsPersonalization)
        }
    }
}
