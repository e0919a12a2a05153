/*
 * Checks how JsUtil.init fills its domain scripts, pass sites and hot list from the stub config
 * API, and what it does with a broken cache, a stopped server or an error code. Each test serves a
 * config file through StubServer on port 18089 and shuts it down in finally, so a failed wait
 * cannot leave the port bound for the next test.
 */
package com.facebook.instagram.video.downloader

import com.facebook.instagram.video.downloader.util.JsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import java.io.File

/** The tests' config API answers on the port that the build's "wtv.api.base.url" names. */
@RunWith(RobolectricTestRunner::class)
class ScriptConfigTest : AppTest() {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The temporary folder is only the stub's file root; the requests made here go to the config
     * path.
     */
    private fun serve(config: File) = StubServer(temp.root, config).apply { start(18089) }

    private fun clearLists() {
        JsUtil.domainMap.clear()
        JsUtil.passSites.clear()
        JsUtil.hotList.clear()
    }

    /**
     * These values must match stubs/server/config-js.json: three domains, two pass sites and two
     * hot queries, in that order.
     */
    private fun assertListsFromTheDataFile() {
        assertEquals(3, JsUtil.domainMap.size)
        assertEquals("javascript:window.java_obj.log('instagram')", JsUtil.domainMap["www.instagram.com"])
        assertEquals(listOf("instagram.com", "facebook.com"), JsUtil.passSites)
        assertEquals(listOf("funny cats", "cooking"), JsUtil.hotList)
    }

    @Test
    fun fetchedConfigFillsTheListsAndItsCacheFillsThemWhileTheServerIsDown() {
        // A truncated cache is passed over and the fetch still runs.
        File(RuntimeEnvironment.getApplication().filesDir, "config").apply { mkdirs() }.resolve("domain.config").writeText("""{"data": {"data": [""")
        // The lists are compared only after the hot list fills, which needs the fetched reply,
        // since the broken cache cannot supply it.
        val stub = serve(File("stubs/server/config-js.json"))
        try {
            JsUtil.init()
            waitUntil { JsUtil.hotList.isNotEmpty() }
        } finally {
            stub.server.shutdown()
        }
        assertListsFromTheDataFile()
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "config/domain.config").exists())

        // With the server shut down, init is expected to refill the cleared lists from the cache
        // file that the fetch wrote, with no wait before the check.
        clearLists()
        JsUtil.init()
        assertListsFromTheDataFile()
    }

    @Test
    fun replyWithAnErrorCodeLeavesTheListsAsTheyWere() {
        val config = temp.newFile("error.json")
        // A non-zero code must cause the whole reply to be ignored, even though its data is
        // otherwise well formed.
        config.writeText("""{"code": 1, "data": {"data": [{"domain": "a.com", "js": "x"}], "sites": ["a.com"], "hotQuery": ["q"]}}""")
        JsUtil.passSites.add("instagram.com")
        val stub = serve(config)
        try {
            JsUtil.init()
            // The test waits for the request and then 500 ms more. This gives the reply, whose
            // headers the stub delays by 100 ms, time to arrive and be handled before the lists
            // are checked.
            waitUntil { stub.server.requestCount > 0 }
            val end = System.currentTimeMillis() + 500
            waitUntil { System.currentTimeMillis() > end }
        } finally {
            stub.server.shutdown()
        }
        // The pass site added before init survives, and nothing from the rejected reply is added.
        assertEquals(listOf("instagram.com"), JsUtil.passSites)
        assertTrue(JsUtil.domainMap.isEmpty())
        assertTrue(JsUtil.hotList.isEmpty())
    }
}
