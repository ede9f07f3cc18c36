/*
 * Parses JSON into objects of a requested class through one Gson instance, shared by every caller
 * of getInstance.
 */
package com.lorrenia.android.app.common.utils

import com.google.gson.Gson

class JsonMapper private constructor() {
    private val gson = Gson()

    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    companion object {
        private val mapper = JsonMapper()

        fun getInstance() = mapper
    }
}
