/*
 * Stand-in for the hosts the app talks to, for runs and tests on this machine: the script config
 * API (GET /api/config/js answers with the JsBean JSON of the data file config-js.json beside this
 * file) and the video hosts (any other path serves that file from a folder, honouring
 * "Range: bytes=a-b" with 206). Replies come at a modest pace, as over a
 * real network.
 */
package stubs.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.util.concurrent.TimeUnit

class StubServer(private val folder: File, private val configFile: File = File("stubs/server/config-js.json")) : Dispatcher() {
    val server = MockWebServer()

    /** Starts on the given port (0: any free one) of 127.0.0.1 and returns its base URL. */
    fun start(port: Int = 0): String {
        server.dispatcher = this
        server.start(java.net.InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}"
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val response = MockResponse().setHeadersDelay(100, TimeUnit.MILLISECONDS)
        val path = request.requestUrl!!.encodedPath()
        if (path == "/api/config/js") {
            return response.setHeader("Content-Type", "application/json").setBody(configFile.readText())
        }
        val file = File(folder, path.removePrefix("/"))
        if (!file.isFile) return response.setResponseCode(404)
        val bytes = file.readBytes()
        var from = 0
        var to = bytes.size - 1
        val range = Regex("bytes=(\\d+)-(\\d*)").matchEntire(request.getHeader("Range") ?: "")
        if (range != null) {
            from = range.groupValues[1].toInt()
            if (range.groupValues[2].isNotEmpty()) to = minOf(to, range.groupValues[2].toInt())
            response.setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/${bytes.size}")
        }
        return response.setHeader("Content-Type", "video/mp4")
            .setBody(Buffer().write(bytes, from, to - from + 1))
            .throttleBody(32 * 1024L, 50, TimeUnit.MILLISECONDS)
    }
}
