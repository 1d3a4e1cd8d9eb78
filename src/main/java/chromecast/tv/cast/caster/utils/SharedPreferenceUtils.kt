/*
 * Wraps the app's default SharedPreferences with typed getters and putters keyed by string. Each
 * call fetches the preferences again from the stored context. Every write uses commit, so it is
 * written at once and the Boolean result tells whether it succeeded. When the preferences or the
 * editor come back null, most methods catch the resulting NullPointerException and return a fixed
 * value (false or 0) instead of the caller's default.
 */
package chromecast.tv.cast.caster.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SharedPreferenceUtils(var context: Context) {


    private fun getSharedPreferences(): SharedPreferences? {

        return PreferenceManager.getDefaultSharedPreferences(context)
    }


    /**
     * One-shot check. The first call for a key finds no stored true, so it writes true and returns
     * true. Every later call reads true and returns false. For example, isFirstTime("intro") gives
     * true and then false.
     */
    fun isFirstTime(key: String): Boolean {
        return if (getBoolean(key, false)) {
            false
        } else {
            putBoolean(key, true)
            true

        }
    }

    fun contains(key: String): Boolean {
        return try {
            getSharedPreferences()?.contains(key) ?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            false
        }

    }

    /**
     * A null preferences object gives 0, not defaultValue. A key that is missing still gives
     * defaultValue through getInt.
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return try {
            getSharedPreferences()?.getInt(key, defaultValue) ?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            0
        }

    }

    fun putInt(key: String, pValue: Int): Boolean {
        return try {
            val preferenceEditor = getSharedPreferences()?.edit()
            preferenceEditor?.putInt(key, pValue)
            preferenceEditor?.commit() ?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            false
        }

    }

    fun getLong(key: String, defaultValue: Long): Long {
        return try {
            getSharedPreferences()?.getLong(key, defaultValue) ?: throw NullPointerException()
        } catch (e: NullPointerException) {
            0
        }

    }

    /**
     * Chosen over the overload above when the default is typed Long?. It returns defaultValue,
     * possibly null, when the key is absent, and the stored value when it is present. The 0 passed
     * to getLong is never returned, because contains has already been checked.
     */
    fun getLong(key: String, defaultValue: Long?): Long? {
        return if (getSharedPreferences()?.contains(key) ?: throw (NullPointerException())) {
            getSharedPreferences()?.getLong(key, 0)
        } else {
            defaultValue
        }

    }

    fun putLong(key: String, pValue: Long): Boolean {
        return try {
            val preferenceEditor = getSharedPreferences()?.edit()
            preferenceEditor?.putLong(key, pValue)
            preferenceEditor?.commit() ?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            false
        }

    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return try {
            val b = getSharedPreferences()?.getBoolean(key, defaultValue)
            b ?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            false
        }

    }


    fun putBoolean(key: String, pValue: Boolean): Boolean {
        return try {
            val preferenceEditor = getSharedPreferences()?.edit()
            preferenceEditor?.putBoolean(key, pValue)
            preferenceEditor?.commit() ?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            false
        }

    }

    /**
     * Unlike the other getters, a null preferences object makes this one return null, because the
     * safe call throws nothing.
     */
    fun getString(key: String, defaultValue: String): String? {
        return try {
            getSharedPreferences()?.getString(key, defaultValue)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            ""
        }

    }

    fun putString(key: String, pValue: String): Boolean {
        return try {
            val preferenceEditor = getSharedPreferences()?.edit()
            preferenceEditor?.putString(key, pValue)
            preferenceEditor?.commit() ?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Returns false when the editor is null. Otherwise it returns the result of committing the
     * removal.
     */
    fun remove(key: String): Boolean {
        return try {
            val preferenceEditor = getSharedPreferences()?.edit()
            preferenceEditor?.remove(key)
            preferenceEditor?.commit()?: throw (NullPointerException())
        } catch (e: NullPointerException) {
            false
        }
    }


}
