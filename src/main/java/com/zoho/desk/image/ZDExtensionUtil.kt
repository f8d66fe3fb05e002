package com.zoho.desk.image

@Throws(ClassCastException::class)
inline fun <reified T: Number> T?.orZero():T{
    // A null receiver returns 0, of the receiver's own number type, in place of the value.
    return this ?: try {
        when (T::class) { Double::class -> 0.0; Float::class -> 0f; Long::class -> 0L; Short::class -> 0.toShort(); Byte::class -> 0.toByte(); else -> 0 } as T
    } catch (e:ClassCastException) {
        throw ClassCastException("This object type is not a Number")
    }
}
