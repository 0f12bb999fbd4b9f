/* Stand-in for xUtils 2's HttpUtils, which no registry serves: a real request through
 * HttpURLConnection (it honours http.proxyHost/http.proxyPort) off the main thread; the callback
 * runs on the main thread. */
package com.lidroid.xutils

import android.os.Handler
import android.os.Looper
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HttpUtils(private val timeout: Int) {

    @Suppress("UNCHECKED_CAST")
    fun <T> send(method: HttpRequest.HttpMethod, url: String, callBack: RequestCallBack<T>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val result: Any = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = method.name
                connection.connectTimeout = timeout
                connection.readTimeout = timeout
                if (connection.responseCode >= 300) {
                    HttpException("${connection.responseCode} ${connection.responseMessage}")
                } else {
                    connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
                }
            } catch (e: IOException) {
                HttpException(e.toString(), e)
            }
            main.post {
                if (result is HttpException) callBack.onFailure(result, result.message!!)
                else callBack.onSuccess(ResponseInfo(result as T))
            }
        }.start()
    }
}
