package app

import android.graphics.Rect
import app.calls.core.Session
import app.camera.core.Size
import app.common.log.logTag
import app.preview.PreviewSelector
import app.result.ForwardingResult
import app.result.MethodCallResult
import app.result.MethodCallWrapper
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Failure
import support.RecordingResult
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class LibrariesTest {
    @Test
    fun methodCallResultRecordsRepliesAndAddsThemUnlessSuppressed() {
        val call = MethodCallResult(mapOf("method" to "query", "sql" to 1), false)
        assertEquals(1, call.get<Int>("sql"))
        assertEquals("query", call.method)

        val results = mutableListOf<Map<String, Any>>()
        call.getResult().error("code", "message", "details")
        call.addErrorTo(results)
        assertEquals(mapOf("error" to mapOf("code" to "code", "message" to "message", "data" to "details")), results.single())
        val channel = RecordingResult()
        call.replyError(channel)
        assertEquals(listOf(Failure("code", "message")), channel.replies)

        results.clear()
        call.getResult().success(listOf(2))
        call.addSuccessTo(results)
        assertEquals(mapOf("result" to listOf(2)), results.single())

        val suppressed = MethodCallResult(mapOf("method" to "insert"), true)
        suppressed.addErrorTo(results)
        suppressed.addSuccessTo(results)
        assertEquals(1, results.size)
    }

    @Test
    fun methodCallWrapperReadsTheCallAndRepliesToTheChannel() {
        val channel = RecordingResult()
        val wrapper = MethodCallWrapper(MethodCall("query", mapOf("sql" to "select 1")), channel)
        assertEquals("select 1", wrapper.get<String>("sql"))
        assertNull(wrapper.get<String>("missing"))
        assertEquals(false, wrapper.isSuppressed)

        wrapper.getResult().success(1)
        wrapper.getResult().error("code", "message", null)
        assertEquals(listOf(1, Failure("code", "message")), channel.replies)
    }

    @Test
    fun forwardingResultPassesRepliesOn() {
        val channel = RecordingResult()
        val session = Session()
        val result = ForwardingResult(channel, session, true)
        result.success("done")
        result.error("code", "message", null)

        assertEquals(listOf("done", Failure("code", "message")), channel.replies)
        assertNull(result.get<Any>("sql"))
        assertSame(session, result.getSession())
        assertEquals(true, result.isEnabled())
    }

    @Test
    fun previewSelectorPutsTheBestScoringSizeFirst() {
        val closestWidth = object : PreviewSelector() {
            override fun computeFramingRect(previewSize: Size, viewfinderSize: Size) = Rect()
            override fun computeScore(previewSize: Size, viewfinderSize: Size) = -abs(previewSize.width - viewfinderSize.width).toFloat()
        }
        val small = Size(640, 480)
        val large = Size(1920, 1080)
        val medium = Size(1280, 720)
        val previews = mutableListOf(small, large, medium)

        assertSame(medium, closestWidth.getBestPreview(previews, Size(1200, 700)))
        assertEquals(listOf(medium, small, large), previews)

        val unsorted = mutableListOf(small, large, medium)
        assertSame(small, closestWidth.getBestPreview(unsorted, null))
        assertEquals(listOf(small, large, medium), unsorted)
    }

    @Test
    fun injectorSharesOneInstanceWithALoader() {
        assertSame(h.a.a.c(), h.a.a.c())
        assertNotNull(h.a.a.c().b())
    }

    @Test
    fun logTagIsTheSimpleNameCutTo23Characters() {
        assertEquals("LibrariesTest", logTag())
        assertEquals("AClassNameLongerThanThe", AClassNameLongerThanTheLimitOfLogTags().logTag())
    }

    private class AClassNameLongerThanTheLimitOfLogTags
}
