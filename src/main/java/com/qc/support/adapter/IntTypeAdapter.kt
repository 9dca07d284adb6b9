/*
 * Reads JSON values for an Int field in Gson and copes with input that is not a plain integer.
 * JSON null gives null, and a whole number token is read directly. Fractional numbers, quoted text
 * and other tokens go through readAsString, which truncates the value to an integer or gives null.
 */
package com.qc.support.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.math.BigDecimal
import java.math.RoundingMode

/*
 * 程序名称：IntTypeAdapter Int类型转化器，为防止服务器返回不是Int类型，进行转换
*/
class IntTypeAdapter : TypeAdapter<Number>() {

    override fun write(out: JsonWriter, value: Number?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Number? {
        when (reader.peek()) {
            JsonToken.NULL -> return null
            JsonToken.NUMBER -> {
                return try {
                    // nextInt throws for a fraction such as 3.7 or a value outside Int range, and
                    // the fallback then reads the same token as text.
                    reader.nextInt()
                } catch (e: Exception) {
                    readAsString(reader)
                }
            }
            else -> {}
        }
        return readAsString(reader)
    }

    /**
     * 是否读为String
     *
     * @param reader reader
     * @return 获取到则返回Int类型
     */
    private fun readAsString(reader: JsonReader): Int? {
        val text = try {
            reader.nextString()
        } catch (e: Exception) {
            // Objects, arrays and booleans cannot be read as text, so they are skipped to keep the
            // reader on the next value.
            reader.skipValue()
            return null
        }
        return try {
            // DOWN truncates toward zero, so "-2.9" becomes -2. Non-numeric text, or a result
            // outside Int range, throws here and gives null.
            BigDecimal(text).setScale(0, RoundingMode.DOWN).intValueExact()
        } catch (e: Exception) {
            null
        }
    }

}
