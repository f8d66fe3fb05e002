/*
 * Holds a player's resource balances as a nested JSON object, keyed first by resource kind and
 * then by currency source, and reads, sums or adjusts them. The instance methods all forward to
 * the companion functions. Those functions take the JSON object as a parameter, so the same logic
 * also works on objects built elsewhere, for example through the JvmStatic entry that takes the
 * kind as a string. Reads fall back to 0 for a missing currency and to an empty object for a
 * missing kind. Add and subtract both apply the absolute value of the amount.
 */
package com.quanevo.dominiclub

import org.json.JSONObject
import kotlin.math.absoluteValue

class GameRes {
    /**
     * Filled by init so that every ResType maps to an object holding every CurrencyType at 0,
     * shaped like {"COINS":{"ADS":0,"FREE":0,"PAID":0},"CRYSTALS":{...}}.
     */
    var m_resObj : JSONObject = JSONObject()

    /**
     * Each _field equals the constant's name and serves as the JSON key; getResTotalByTypeCPP
     * relies on the names when it calls valueOf.
     */
    enum class ResType(val _field: String) {
        COINS("COINS"),
        CRYSTALS("CRYSTALS");
    }

    enum class CurrencyType(val _field: String) {
        ADS("ADS"),
        FREE("FREE"),
        PAID("PAID");
    }

    enum class TypeBonusServer(val _field: String) {
        registrationBonus("registrationBonus"),
        inviteBonus("inviteBonus");
    }

    init {
        ResType.values().forEach {
            val typeRes = JSONObject()
            CurrencyType.values().forEach {
                    currency -> typeRes.put(currency._field, 0)
            }
            m_resObj.put(it._field, typeRes)
        }
    }

    fun getResByType(resType: ResType) : JSONObject {
        return staticFields.getResByType(m_resObj, resType)
    }

    fun getResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType) : Int {
        return staticFields.getResByTypeAndCurrency(m_resObj, resType, resCurrency)
    }

    fun getResTotalByType(resType: ResType) : Int {
        return staticFields.getResTotalByType(m_resObj, resType)
    }

    fun toJSON() : String {
        return m_resObj.toString()
    }

    fun addResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType, resValue: Int) {
        staticFields.addResByTypeAndCurrency(m_resObj, resType, resCurrency, resValue)
    }

    companion object staticFields {
         fun getResByType(resObj: JSONObject, resType: ResType): JSONObject {
            return if (resObj.has(resType._field)) {
                resObj.getJSONObject(resType._field)
            } else {
                JSONObject()
            }
        }

        fun setResByType(resObj: JSONObject, resType: ResType, resValue: JSONObject) {
            resObj.put(resType._field, resValue)
        }

        fun getResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType) : Int {
            val typeRes = getResByType(resObj, resType)
            return if (typeRes.has(resCurrency._field)) {
                typeRes.getInt(resCurrency._field)
            } else {
                0
            }
        }

        fun setResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            val typeRes = getResByType(resObj, resType)
            typeRes.put(resCurrency._field, resValue)
        }

        @JvmStatic
        fun getResTotalByTypeCPP(resObj: JSONObject, resType: String) : Int {
            // valueOf throws IllegalArgumentException for any string other than exactly COINS or
            // CRYSTALS.
            return getResTotalByType(resObj, ResType.valueOf(resType))
        }

        fun getResTotalByType(resObj: JSONObject, resType: ResType) : Int {
            // Sums the three currency slots of one kind, with missing slots counting as 0. For
            // example, ADS 5 + FREE 10 + PAID 0 gives 15.
            return CurrencyType.values().sumOf {
                getResByTypeAndCurrency(resObj, resType, it)
            }
        }

        fun addResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            var resOldValue = getResByTypeAndCurrency(resObj, resType, resCurrency)
            // The sign of resValue is dropped, so adding either 7 or -7 to a balance of 3 stores
            // 10.
            val resNewValue = resValue.absoluteValue
            setResByTypeAndCurrency(resObj, resType, resCurrency, resOldValue + resNewValue)
        }

        fun subResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            var resOldValue = getResByTypeAndCurrency(resObj, resType, resCurrency)
            // Also takes the absolute value, so subtracting 7 or -7 from 3 stores -4; the result
            // is written as is, even when negative.
            val resNewValue = resValue.absoluteValue
            setResByTypeAndCurrency(resObj, resType, resCurrency, resOldValue - resNewValue)
        }
    }
}
