/*
 * Null-tolerant helpers that build lists and coerce loosely typed values into strings and numbers,
 * returning a caller-given default instead of throwing.
 */
package br.com.brisatia.ubookapp.utils

object TypeUtil {

    @JvmStatic
    fun createEmptyStringArrayList(): ArrayList<String> {
        return arrayListOf<String>()
    }

    /**
     * Copies the varargs into a new mutable list; calling it with no arguments gives an empty
     * list.
     */
    @JvmStatic
    fun <T> createArrayList(vararg elements: T): ArrayList<T> {
        val safeList = arrayListOf<T>()
        if (elements.isNotEmpty()) {
            safeList.addAll(elements)
        }
        return safeList
    }

    @JvmStatic
    fun getSafeStringFromList(list: List<String>?, index: Int): String {
        return getSafeStringFromList(list, index, "")
    }

    @JvmStatic
    fun getSafeStringFromList(list: List<String>?, index: Int, defaultValue: String): String {
        // Guards both bounds: an index outside the list yields defaultValue.
        if (list == null || index < 0 || index > list.size - 1) {
            return defaultValue
        }

        // The element check covers nulls that Java callers can place in a List<String>.
        val str = list[index]
        return if (str == null) {
            defaultValue
        } else str
    }

    @JvmStatic
    fun getSafeString(value: String?): String {
        return getSafeString(value, "")
    }

    /**
     * Double and Float are truncated toward zero (3.9 gives 3), and Long keeps only its low 32
     * bits. A String must be a plain integer, so "4.2" or "abc" throws NumberFormatException,
     * which the catch turns into defaultValue.
     */
    @JvmStatic
    fun getIntFromObject(obj: Any?, defaultValue: Int): Int {
        return try {
            if (obj is Int) {
                obj
            } else if (obj is Double) {
                obj.toInt()
            } else if (obj is Float) {
                obj.toInt()
            } else if (obj is Long) {
                obj.toInt()
            } else if (obj is String) {
                obj.toInt()
            } else {
                defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * Only an actual String is returned; an Int 5 gives defaultValue rather than "5".
     */
    @JvmStatic
    fun getStringFromObject(obj: Any?, defaultValue: String): String {
        return try {
            if (obj is String) {
                obj
            } else defaultValue
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * Unlike the Int and Long versions, a String is not parsed here, so "1.5" yields defaultValue.
     */
    @JvmStatic
    fun getDoubleFromObject(obj: Any?, defaultValue: Double): Double {
        return try {
            if (obj is Double) {
                obj
            } else if (obj is Int) {
                obj.toDouble()
            } else if (obj is Float) {
                obj.toDouble()
            } else if (obj is Long) {
                obj.toDouble()
            } else {
                defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * Follows the same rules as getDoubleFromObject; a Double or Long beyond Float precision is
     * rounded to the nearest Float.
     */
    @JvmStatic
    fun getFloatFromObject(obj: Any?, defaultValue: Float): Float {
        return try {
            if (obj is Float) {
                obj
            } else if (obj is Int) {
                obj.toFloat()
            } else if (obj is Double) {
                obj.toFloat()
            } else if (obj is Long) {
                obj.toFloat()
            } else {
                defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * Fractional numbers are truncated toward zero, and a String must parse as a whole number,
     * otherwise the catch returns defaultValue.
     */
    @JvmStatic
    fun getLongFromObject(obj: Any?, defaultValue: Long): Long {
        return try {
            if (obj is Long) {
                obj
            } else if (obj is Int) {
                obj.toLong()
            } else if (obj is Double) {
                obj.toLong()
            } else if (obj is Float) {
                obj.toLong()
            } else if (obj is String) {
                obj.toLong()
            } else {
                defaultValue
            }
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * Replaces only null; an empty string is returned as it is.
     */
    @JvmStatic
    fun getSafeString(value: String?, defaultValue: String): String {
        return if (value == null) {
            defaultValue
        } else value
    }

}
