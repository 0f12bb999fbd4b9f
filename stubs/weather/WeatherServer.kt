/* Stand-in for the Baidu weather web service (/weather/v1/), for the start and the tests: an HTTP
 * server on 127.0.0.1 that builds each reply from the district_id asked and districts.tsv beside
 * it. The app's URL stays as written: set http.proxyHost/http.proxyPort to this server. */
package stubs.weather

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

object WeatherServer {

    fun start(): HttpServer {
        val districts = File("stubs/weather/districts.tsv").readLines().drop(1).associate { it.substringBefore('\t') to it.split('\t') }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/weather/v1/") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            // Reads only district_id and checks no ak, unlike Baidu's service, which rejects
            // requests without a valid key.
            val row = districts[query["district_id"]]
            val reply = if (row == null) JSONObject().put("status", 1).put("message", "district_id invalid")
                else JSONObject().put("status", 0).put("result", result(row))
            val body = reply.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    private fun result(row: List<String>): JSONObject {
        val now = System.currentTimeMillis()
        val location = JSONObject().put("country", row[1]).put("province", row[2])
        val current = JSONObject().put("text", row[3]).put("temp", row[4].toInt()).put("feels_like", row[5].toInt())
            .put("rh", row[6].toInt()).put("wind_dir", row[7]).put("uptime", SimpleDateFormat("yyyyMMddHHmmss").format(Date(now)))
        val forecasts = JSONArray()
        row[8].split(',').forEachIndexed { day, forecast ->
            val (text, high, low) = forecast.split('/')
            forecasts.put(JSONObject().put("date", SimpleDateFormat("yyyy-MM-dd").format(Date(now + day * 86_400_000L)))
                .put("text_day", text).put("high", high.toInt()).put("low", low.toInt()))
        }
        return JSONObject().put("location", location).put("now", current).put("forecasts", forecasts)
    }
}
