/*
 * Tests the data layer against an in-process ApiServer. Before each test the server starts and
 * RetrofitClient.BASE_URL_PROPERTY is set to its address; after each test the server stops and the
 * property is cleared. The repository tests run FeedbackRepository and MaRepository over a
 * DataSource and compare the CommonResultData they return with what the server recorded. The other
 * two start the home screen or a dispatcher taken from ServiceIteratorProvider and check what they
 * did.
 */
package com.wx.camera.coloronly

import android.os.Looper
import apiserver.ApiServer
import app.datasource.DataSource
import app.repository.FeedbackRepository
import app.repository.MaRepository
import com.wx.camera.coloronly.api.RetrofitClient
import com.wx.camera.coloronly.bean.CommonResultData
import com.wx.camera.coloronly.bean.Feedback
import com.wx.camera.coloronly.bean.WcUpdateBean
import com.wx.camera.coloronly.bean.WcUpdateRequest
import com.wx.camera.coloronly.util.AuthService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import unnamed.ServiceIteratorProvider
import java.io.IOException
import kotlin.concurrent.thread

class DataLayerTest : AppTest() {
    private val server = ApiServer()

    @Before
    fun startServer() {
        // Set in @Before, so the property names this test's server before any test body runs;
        // server.start() supplies the port in the URL.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://localhost:${server.start()}/")
    }

    @After
    fun stopServer() {
        server.stop()
        // Clearing the property keeps a later test from being pointed at a server that is already
        // stopped.
        System.clearProperty(RetrofitClient.BASE_URL_PROPERTY)
    }

    /**
     * Fails the test unless the result is an Error wrapping an IOException. It then returns that
     * exception's message, or an empty string when there is none.
     */
    private fun errorMessage(result: CommonResultData<*>): String {
        assertTrue("expected an Error, was $result", result is CommonResultData.Error)
        val exception = (result as CommonResultData.Error).exception
        assertTrue(exception is IOException)
        return exception.message.orEmpty()
    }

    @Test
    fun feedbackIsStoredOrRefusedWithTheServersMessage() = runBlocking {
        val repository = FeedbackRepository(DataSource())
        assertEquals(CommonResultData.Success("1"), repository.feedback(Feedback("拍照很好用")))
        assertEquals("拍照很好用", server.feedbacks.single().get("content").asString)

        // Empty content is refused: the message must end with the server's reason, and the count
        // staying at 1 shows nothing was stored.
        assertTrue(errorMessage(repository.feedback(Feedback(""))).endsWith("feedback content is empty"))
        assertEquals(1, server.feedbacks.size)

        // With the server gone, the call must still come back as an Error holding an IOException
        // instead of throwing.
        server.stop()
        errorMessage(repository.feedback(Feedback("还在吗")))
        // runBlocking returns its block's last value, which would be errorMessage's String; Unit
        // makes the test method return Unit, as JUnit needs.
        Unit
    }

    @Test
    fun updateIsOfferedToAnOlderVersionOnly() = runBlocking {
        val repository = MaRepository(DataSource())
        // Version 1 is below LATEST_VERSION, so an update is offered; sending LATEST_VERSION
        // itself gets false with the same version back.
        assertEquals(CommonResultData.Success(WcUpdateBean(true, ApiServer.LATEST_VERSION)), repository.getUpdate(WcUpdateRequest(1)))
        assertEquals(
            CommonResultData.Success(WcUpdateBean(false, ApiServer.LATEST_VERSION)),
            repository.getUpdate(WcUpdateRequest(ApiServer.LATEST_VERSION))
        )
    }

    @Test
    fun homeScreenFetchesAnAccessTokenThroughAuthRunnable() {
        startHome()
        idleUntil("the token") { server.tokens.isNotEmpty() && AuthService.token == server.tokens.last() }
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun mainDispatcherFromTheServiceProviderRunsOnTheMainLooper() {
        val dispatcher = ServiceIteratorProvider.loadMainDispatcherFactories().next().createDispatcher(emptyList())
        var ranOn: Looper? = null
        // The launch is made from a plain background thread, so ranOn records the looper the
        // dispatcher ran the block on, not the looper of the caller's thread.
        thread { GlobalScope.launch(dispatcher) { ranOn = Looper.myLooper() } }.join()
        idleUntil("the coroutine") { ranOn != null }
        assertEquals(Looper.getMainLooper(), ranOn)
    }
}
