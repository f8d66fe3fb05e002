/*
 * Speech playback multipliers, from half speed up to double speed.
 */
package com.zoho.desk.asap.common.utils

enum class SpeechRate(var rate: Float) {
    Low(0.5f),
    Normal(1.0f),
    Medium(1.5f),
    Fast(2.0f)
}
