package com.zoho.desk.platform.sdk.ui.animation

class CornerRadii(var topLeft: Float, var topRight: Float, var bottomRight: Float, var bottomLeft: Float) {
    constructor(radius: Float) : this(radius, radius, radius, radius)

    fun isZero(): Boolean {
        return (topLeft == 0f && topRight == 0f && bottomRight == 0f && bottomLeft == 0f)
    }

    override fun equals(other: Any?): Boolean {
        // Any object that is not a CornerRadii is unequal. The four radii are compared with Float
        // ==, so 0f and -0f are equal.
        val radii = other as? CornerRadii ?: return false
        return topLeft == radii.topLeft && topRight == radii.topRight && bottomLeft == radii.bottomLeft && bottomRight == radii.bottomRight
    }

    // Hash from the four radii that equals compares
    override fun hashCode(): Int {
        // Adding 0f turns -0f into 0f, so radii that equals finds equal give the same hash.
        return listOf(topLeft, topRight, bottomRight, bottomLeft).map { it + 0f }.hashCode()
    }

    override fun toString(): String {
        return "ZPlatformCornerRadii(topLeft=$topLeft, topRight=$topRight, bottomRight=$bottomRight, bottomLeft=$bottomLeft)"
    }

    companion object FACTORY {
        // Accepts either four radii or eight values in x/y pairs; any other size gives all zeros
        fun fromFloats(radii: FloatArray?): CornerRadii {
            if (radii == null) return CornerRadii(0f)
            var topLeft = 0f
            var topRight = 0f
            var bottomRight = 0f
            var bottomLeft = 0f
            when (radii.size) {
                8 -> {
                    topLeft = radii[0]
                    topRight = radii[2]
                    bottomRight = radii[4]
                    bottomLeft = radii[6]
                }
                4 -> {
                    topLeft = radii[0]
                    topRight = radii[1]
                    bottomRight = radii[2]
                    bottomLeft = radii[3]
                }
            }
            return CornerRadii(topLeft, topRight, bottomRight, bottomLeft)
        }
    }
}
