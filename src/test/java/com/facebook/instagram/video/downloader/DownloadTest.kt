/*
 * Runs the download flow against a local StubServer that serves one fixed random file from a
 * temporary folder. Each test either posts a VideoModel on the ADD_DOWN_TASK bus tag and follows
 * its row in the progress list, or stores a finished row in the GreenDao database before it
 * launches MainActivity and then uses the finished list. The stored type field is what the checks
 * read as state: the tests build queued videos with 1 and expect 2 after a failure and 3 after a
 * finish. Downloads run on other threads, so checks poll through waitUntil while the main looper
 * drains its posts.
 */
package com.facebook.instagram.video.downloader

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.instagram.video.downloader.adapter.PopularAdapter
import com.facebook.instagram.video.downloader.adapter.ProgressAdapter
import com.facebook.instagram.video.downloader.adapter.VideoListAdapter
import com.facebook.instagram.video.downloader.model.GreenDaoManager
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.util.BusAction
import com.facebook.instagram.video.downloader.util.VideoDetail
import com.facebook.instagram.video.downloader.view.fragment.DownloadManagerFragment
import com.facebook.instagram.video.downloader.view.fragment.ProgressFragment
import com.hwangjr.rxbus.RxBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.server.StubServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadTest : AppTest() {
    @get:Rule
    val temp = TemporaryFolder()
    /**
     * The fixed seed gives the same 300 * 1024 = 307200 bytes on every run. That keeps the
     * byte-for-byte comparison repeatable and leaves enough data to pause part way through.
     */
    private val source = Random(7).nextBytes(300 * 1024)
    private lateinit var stub: StubServer
    private lateinit var base: String
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // The file is written before the server starts, and the server serves the whole temp root,
        // so "$base/clip.mp4" resolves to it.
        temp.newFile("clip.mp4").writeBytes(source)
        stub = StubServer(temp.root)
        base = stub.start()
        // Downloads are written under external storage, so the write permission is granted up
        // front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Each test starts its own server, and this shuts it down, so queued requests never carry over
     * between tests.
     */
    @After
    fun stopServer() = stub.server.shutdown()

    /**
     * Builds a queued (type 1) model whose URL points at the stub server. Its filePath is the
     * wtv_download folder, created if missing, with a trailing "/", so filePath + title is a full
     * file path. The metadata test relies on that joined path.
     */
    private fun video(id: Long, name: String) = VideoModel().apply {
        this.id = id
        url = "$base/$name"
        title = name
        type = 1
        filePath = File(Environment.getExternalStorageDirectory(), "wtv_download").apply { mkdirs() }.absolutePath + "/"
    }

    private fun file(video: VideoModel) = File(video.filePath, video.title)
    /**
     * Reads the row back from the database; it returns null once the record has been deleted.
     */
    private fun stored(id: Long): VideoModel? = GreenDaoManager.getInstance().getmDaoSession().videoModelDao.load(id)
    private val progressList get() = activity.findViewById<RecyclerView>(R.id.recycler_view)
    private val finished get() = activity.findViewById<RecyclerView>(R.id.download_recycler).adapter as VideoListAdapter
    /**
     * The view of the first progress row. The !! fails the test if that row has not been laid out.
     */
    private fun progressRow() = progressList.findViewHolderForAdapterPosition(0)!!.itemView

    /**
     * Launches the main screen, posts the task, and idles so the bus handler runs on the main
     * looper. It then checks that exactly one progress row appeared.
     */
    private fun startDownload(video: VideoModel) {
        controller = launch(MainActivity::class.java)
        RxBus.get().post(BusAction.ADD_DOWN_TASK, video)
        idle()
        assertEquals(1, progressList.adapter!!.itemCount)
    }

    @Test
    fun downloadLandsWholeAndMovesToTheFinishedListWhichSurvivesARestart() {
        val video = video(1, "clip.mp4")
        startDownload(video)
        // The progress list empties when the task ends. After that the file must equal the source
        // byte for byte, and the stored record must be type 3.
        waitUntil { progressList.adapter!!.itemCount == 0 }
        assertArrayEquals(source, file(video).readBytes())
        assertEquals(3, stored(1)!!.type)
        assertNotEquals(-1, finished.findPositionById(1))

        // recreate builds a new activity and new fragments, so the finished row can only come back
        // by being reloaded from the database.
        controller.recreate()
        idle()
        assertNotEquals(-1, finished.findPositionById(1))
        assertEquals(0, progressList.adapter!!.itemCount)
    }

    @Test
    fun downloadWhoseRowIsOffScreenStillFinishes() {
        val dao = GreenDaoManager.getInstance().getmDaoSession().videoModelDao
        // Stores twenty waiting rows (ids 20 to 39) ahead of the new task, giving 21 rows. With
        // only part of the list laid out, position 20 has no view holder.
        for (id in 20L..39L) dao.insert(video(id, "waiting.mp4"))
        controller = launch(MainActivity::class.java)
        RxBus.get().post(BusAction.ADD_DOWN_TASK, video(12, "clip.mp4"))
        idle()
        assertNull(progressList.findViewHolderForAdapterPosition(20))
        // The finish is watched through the finished list, because the task's own progress row has
        // no view to poll.
        waitUntil { finished.findPositionById(12) != -1 }
        // 21 rows minus the finished one leaves 20.
        assertEquals(20, progressList.adapter!!.itemCount)
        assertEquals(3, stored(12)!!.type)
    }

    @Test
    fun pagesWhoseViewsAreRecreatedListEachStoredRowOnce() {
        val dao = GreenDaoManager.getInstance().getmDaoSession().videoModelDao
        dao.insert(video(10, "waiting.mp4"))
        dao.insert(video(11, "done.mp4").apply { type = 3 })
        controller = launch(MainActivity::class.java)
        val manager = activity.supportFragmentManager
        // Detaching and attaching each page destroys and rebuilds its view. A page that reloaded
        // its rows without clearing them first would list ids twice.
        manager.fragments.filter { it is ProgressFragment || it is DownloadManagerFragment }.forEach {
            manager.beginTransaction().detach(it).commitNow()
            manager.beginTransaction().attach(it).commitNow()
        }
        assertEquals(listOf(10L), (0 until progressList.adapter!!.itemCount).map { (progressList.adapter as ProgressAdapter).getVideo(it)!!.id })
        // Exactly one position in the finished list has view type 1, position 0, and row 11 is
        // found at that position.
        assertEquals(listOf(0), (0 until finished.itemCount).filter { finished.getItemViewType(it) == 1 })
        assertEquals(0, finished.findPositionById(11))
    }

    @Test
    fun lateSizeOfAFoundVideoLeavesTheRowRecycledForAnotherAlone() {
        val fetched = video(8, "clip.mp4")
        // 5 * 1024 * 1024 = 5242880 bytes, which the row should show as "5.00MB".
        val known = video(9, "done.mp4").apply { size = 5L * 1024 * 1024; cover = "known" }
        val rows = CopyOnWriteArrayList(listOf(fetched))
        // With itemAnimator set to null, notifyItemChanged rebinds the same holder instead of
        // animating to a new one. The assertSame below depends on that reuse.
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); itemAnimator = null; adapter = PopularAdapter(app, rows) }
        // RecyclerView creates view holders only after a measure and a layout pass.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        rows[0] = known
        list.adapter!!.notifyItemChanged(0)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        assertSame(row, list.findViewHolderForAdapterPosition(0)!!.itemView)
        // The first bind starts a background size lookup for fetched. The wait, the sleep and the
        // idle let any posted UI update land before the check. The row now belongs to known, so it
        // must still show known's size.
        waitUntil { fetched.size > 0 }
        Thread.sleep(200)
        idle()
        assertEquals("5.00MB", row.findViewById<TextView>(R.id.video_size).text.toString())
    }

    @Test
    fun pauseKeepsThePartAndResumeAsksForTheRestByRange() {
        val video = video(2, "clip.mp4")
        startDownload(video)
        // Waits past 64 KB (65536 bytes) so the pause lands part way through the 307200-byte file.
        waitUntil { video.currentSize > 64 * 1024 }
        // The same action button is clicked twice: this click pauses the task and the one below
        // resumes it.
        progressRow().findViewById<View>(R.id.action).performClick()
        // The sleep lets the download thread see the pause and stop writing before the part size
        // is read.
        Thread.sleep(300)
        idle()
        val part = video.currentSize
        assertTrue(part < source.size)
        assertEquals(part.toLong(), file(video).length())
        // The row shows the total size, not the part: 307200 / 1048576 ≈ 0.293, printed with two
        // decimals.
        assertEquals("0.29MB", progressRow().findViewById<TextView>(R.id.video_size).text.toString())

        progressRow().findViewById<View>(R.id.action).performClick()
        waitUntil { progressList.adapter!!.itemCount == 0 }
        // The first request has no Range header. The resumed one starts at the saved part and
        // gives the file's full length as its end.
        assertNull(stub.server.takeRequest().getHeader("Range"))
        assertEquals("bytes=$part-${source.size}", stub.server.takeRequest().getHeader("Range"))
        assertArrayEquals(source, file(video).readBytes())
    }

    @Test
    fun deleteOnTheProgressPageStopsTheTaskAndRemovesPartAndRecord() {
        val video = video(3, "clip.mp4")
        startDownload(video)
        waitUntil { video.currentSize > 0 }
        // The close button deletes the task; the sleep gives its thread time to stop before the
        // file and the record are checked.
        progressRow().findViewById<View>(R.id.close).performClick()
        Thread.sleep(300)
        idle()
        assertEquals(0, progressList.adapter!!.itemCount)
        assertFalse(file(video).exists())
        assertNull(stored(3))
    }

    @Test
    fun serverErrorMarksTheRowFailed() {
        // missing.mp4 is not in the served folder, so the server answers with an error.
        val video = video(4, "missing.mp4")
        startDownload(video)
        // The action view is tagged "error" when the task fails. The test polls for that tag
        // because the failure happens on the download thread.
        waitUntil { progressRow().findViewById<View>(R.id.action).getTag(R.id.action) == "error" }
        val action = progressRow().findViewById<ImageView>(R.id.action)
        // createdFromResId shows which drawable the app set on the button.
        assertEquals(R.drawable.new_alert, shadowOf(action.drawable).createdFromResId)
        assertEquals(2, video.type)
        assertEquals(app.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Marks the video finished, writes the complete file and stores the record, all before launch,
     * because the finished list is loaded when the screen starts. It returns the view of that
     * video's row.
     */
    private fun openFinished(video: VideoModel): View {
        video.type = 3
        file(video).writeBytes(source)
        GreenDaoManager.getInstance().getmDaoSession().videoModelDao.insert(video)
        controller = launch(MainActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.download_recycler)
        return list.findViewHolderForAdapterPosition(finished.findPositionById(video.id))!!.itemView
    }

    @Test
    fun finishedVideoPlaysAndSharesThroughTheFileProvider() {
        val video = video(5, "done.mp4")
        val row = openFinished(video)
        row.findViewById<View>(R.id.play).performClick()
        val play = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        // The expected URI uses the package's file provider authority, with the file under an
        // "external" path.
        assertEquals(Uri.parse("content://${app.packageName}.fileprovider/external/wtv_download/done.mp4"), play.data)

        row.findViewById<View>(R.id.share).performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(play.data, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // Once the file is gone, play shows the file_not_exist toast instead of starting an
        // activity.
        file(video).delete()
        row.findViewById<View>(R.id.play).performClick()
        idle()
        assertEquals(app.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast())
    }

    /** A media store that knows every file as video 7, and keeps the cursors that it hands out. */
    class MediaStoreOfOneVideo : ContentProvider() {
        val cursors = ArrayList<Cursor>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Video.Media._ID)).apply { addRow(arrayOf(7)); cursors.add(this) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun shareOfAVideoInTheMediaStoreSendsItsRowAndClosesTheLookup() {
        val store = Robolectric.buildContentProvider(MediaStoreOfOneVideo::class.java).create(MediaStore.AUTHORITY).get()
        openFinished(video(7, "done.mp4")).findViewById<View>(R.id.share).performClick()
        // Share sends the media store row URI built from _ID 7, not a file provider URI.
        assertEquals(Uri.parse("content://media/external/video/media/7"), shadowOf(app).nextStartedActivity.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // single() also checks that exactly one query was made.
        assertTrue(store.cursors.single().isClosed)
    }

    @Test
    fun finishedRowShowsItsOwnLengthInEveryUnitEvenWithNoFrame() {
        val read = video(13, "read.mp4")
        val unreadable = video(14, "bad.mp4")
        // 3603000 ms is 3603 s, which is 1 h 0 min 3 s. The row is expected to show it as "1:0:3",
        // without zero padding.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(read.filePath + read.title)), MediaMetadataRetriever.METADATA_KEY_DURATION, "3603000")
        // For this file the retriever throws IllegalArgumentException.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.parse(unreadable.filePath + unreadable.title)), IllegalArgumentException())
        val row = openFinished(read)
        // The duration is filled in later, so the test polls the text.
        waitUntil { row.findViewById<TextView>(R.id.duration).text.toString() == "1:0:3" }
        // A file that can't be read gets no length, not the last one read.
        assertEquals(0, VideoDetail.getDuration(unreadable, app))
    }

    @Test
    fun deletingAFinishedVideoAsksThenRemovesRowRecordAndFile() {
        val video = video(6, "gone.mp4")
        openFinished(video).findViewById<View>(R.id.delete).performClick()
        // Delete first opens a confirmation dialog; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(-1, finished.findPositionById(6))
        assertNull(stored(6))
        assertFalse(file(video).exists())
    }

    @Test
    fun finishedVideoBringsTheNextAdRowAfterTwoVideos() {
        // The list starts as video, ad row type 51, video.
        val rows = java.util.concurrent.CopyOnWriteArrayList(listOf(
            VideoModel().apply { id = 1; type = 3 }, VideoModel().apply { type = 51 }, VideoModel().apply { id = 2; type = 3 }))
        VideoListAdapter(rows, app).addVideo(VideoModel().apply { id = 3; type = 3 })
        // The new video is added after the last one, and an ad row of type 52, one above the
        // earlier 51, follows it.
        assertEquals(listOf(3, 51, 3, 3, 52), rows.map { it.type })
    }
}
