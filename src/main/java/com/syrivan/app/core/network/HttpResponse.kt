/*
 * Status code and text body of one HTTP answer, errors included.
 */
package com.syrivan.app.core.network

data class HttpResponse(val code: Int, val body: String)
