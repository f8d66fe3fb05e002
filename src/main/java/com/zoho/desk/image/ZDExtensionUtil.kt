package com.zoho.desk.image

@Throws(ClassCastException::class)
fun <T: Number> T?.orZero():T{
    // A null receiver returns 0 in place of the value.
    return this ?: try {
        0 as T
    } catch (e:ClassCastException) {
        throw ClassCastException("This object type is not a Number")
    }
}
