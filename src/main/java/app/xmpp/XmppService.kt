/*
 * Keeps an XMPP session alive and serializes login, logout and watchdog-driven reconnects. Each of
 * these tasks is posted to one HandlerThread, which then blocks while a single-thread executor
 * runs the task for at most 20 seconds. A background coroutine checks every 2 seconds, once a
 * login is more than 10 seconds old, by pinging the server. A failed ping either reconnects or,
 * after a long enough run of failures, disconnects. Chat and group sends skip this queue and run
 * directly on IO coroutines.
 */
package app.xmpp

import android.os.Handler
import android.os.HandlerThread
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jivesoftware.smack.packet.Message
import xmpp.bridge.XmppEventBridge

object XmppService {
    /**
     * Replaced with a fresh executor after a timeout, because shutdownNow leaves the old one
     * unusable.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Its looper thread runs one posted task at a time, since each one waits in runWithTimeout
     * before the next starts.
     */
    private val handler: Handler

    /**
     * Limits the XMPP_PingRunning event to at most once per 30 seconds.
     */
    private var pingRunningTrackedAt: Long = 0
    // 登录请求时间
    private var connectRequestTime: Long = 0
    /**
     * Set by a successful ping and at the end of every login attempt, even a failed one. It opens
     * a 20 second window in which ping failures reconnect instead of disconnect.
     */
    private var lastLoginTime: Long = 0
    /**
     * The result of the login task waiting in the queue. A later login or logout that drops the
     * task answers it with false.
     */
    private var queuedLogin: MethodChannel.Result? = null

    init {
        val handlerThread = HandlerThread("MyXmppHelper")
        handlerThread.start()
        handler = Handler(handlerThread.looper)

        // The loop never ends. It does nothing while connectRequestTime is 0, which is the case
        // before the first login and again after logout.
        CoroutineScope(Dispatchers.IO).launch {
            delay(2000)
            while (true) {
                val now = System.currentTimeMillis()
                if (connectRequestTime > 0 && now - connectRequestTime > 10000) {
                    // 超过10秒钟没动静参照Ping保活机制
                    if (now - pingRunningTrackedAt > 30000) {
                        pingRunningTrackedAt = now
                        XmppEventBridge.instance.trackEvent("XMPP_PingRunning", null)
                    }
                    // The ping runs on this IO coroutine, not in the handler queue, so it can
                    // overlap a login task that is still running.
                    val pingResult = XmppManager.pingServer(5000)
                    if (pingResult) {
                        lastLoginTime = now
                    } else {
                        // Example: the last success was at t=0 and the ping fails at t=25000, so
                        // 25000 > 20000 and the session disconnects. Resetting lastLoginTime means
                        // the next 20 seconds of failures reconnect again.
                        if (now - lastLoginTime > 20000) {
                            XmppEventBridge.instance.trackEvent("XMPP_PingMyServerFailed_ReachMax", null)
                            lastLoginTime = now
                            postToHandler { reportPingFailMax() }
                        } else {
                            // A logout during the ping has set connectRequestTime to 0 by the time
                            // this task runs, so no reconnect follows it.
                            postToHandler { if (connectRequestTime > 0) reportPingFail() }
                        }
                    }
                }
                delay(2000)
            }
        }
    }

    private fun reportPingFailMax() {
        XmppManager.disconnect("pingFailMax")
        XmppEventBridge.instance.sendAutoPingTimeoutMax()
    }

    private fun reportPingFail() {
        XmppManager.connect("pingFail")
    }

    fun login(result: MethodChannel.Result) {
        connectRequestTime = System.currentTimeMillis()

        // Drops any queued watchdog reconnects or earlier logins so this login runs next. A task
        // that is already running is not stopped.
        handler.removeCallbacksAndMessages(null)
        dropQueuedLogin(result)
        postToHandler { if (startQueuedLogin(result)) loginTask(result) }
    }

    /** Answers false to the login task that is still queued, and queues next in its place. */
    @Synchronized
    private fun dropQueuedLogin(next: MethodChannel.Result?) {
        queuedLogin?.let { dropped -> CoroutineScope(Dispatchers.Main).launch { dropped.success(false) } }
        queuedLogin = next
    }

    /** True when result's login is still the queued one; it then leaves the queue to run. */
    @Synchronized
    private fun startQueuedLogin(result: MethodChannel.Result) = (queuedLogin === result).also { if (it) queuedLogin = null }

    private fun loginTask(result: MethodChannel.Result) {
        XmppEventBridge.instance.trackEvent("XMPP_Login", mapOf("from" to "method"))
        try {
            XmppManager.connect("method")
            // The MethodChannel result is answered on the main thread. It reports the online state
            // even if connect returned without going online.
            CoroutineScope(Dispatchers.Main).launch {
                result.success(XmppManager.isOnline)
            }
        } catch (e: Exception) {
            XmppEventBridge.instance.trackEvent(
                "XMPP_LoginError", mapOf(
                    "from" to "method",
                    "reason" to "${e.message}",
                    "error" to "$e"
                )
            )
            CoroutineScope(Dispatchers.Main).launch {
                result.error("30020", "${e.message}", null)
            }
        }
        // Runs after both success and failure, which gives the watchdog a 20 second grace period
        // before it disconnects.
        lastLoginTime = System.currentTimeMillis()
    }

    // logout 直接 destroy
    fun logout() {
        // Stops the watchdog from pinging.
        connectRequestTime = 0

        // 清除尚未执行的任务
        handler.removeCallbacksAndMessages(null)
        dropQueuedLogin(null)
        postToHandler { logoutTask() }
    }

    private fun logoutTask() {
        XmppEventBridge.instance.trackEvent("XMPP_Logout", mapOf("from" to "method"))
        try {
            XmppManager.destroy("method")
        } catch (e: Exception) {
            XmppEventBridge.instance.trackEvent(
                "XMPP_LogoutError", mapOf(
                    "from" to "method",
                    "reason" to "${e.message}",
                    "error" to "$e"
                )
            )
        }
    }

    /**
     * Tasks run in the order they were posted, because the handler thread waits for each one.
     */
    private fun postToHandler(task: Runnable) {
        handler.post {
            runWithTimeout(task)
        }
    }

    private fun runWithTimeout(task: Runnable) {
        try {
            // This call blocks the handler thread until the task ends or 20 seconds pass.
            executor.submit(task).get(20000, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            XmppEventBridge.instance.trackEvent(
                "XMPP_ExecuteTimeout", mapOf(
                    "reason" to "${e.message}",
                    "error" to "$e"
                )
            )
            // 任务超时，结束任务，重新登录
            try {
                // Interrupts the stuck task. The destroy and connect calls below run on the
                // handler thread itself, without a timeout.
                executor.shutdownNow()
                XmppManager.destroy("reset")
                // Reconnects only if a username is set.
                if (XmppManager.username.isNotEmpty()) {
                    XmppManager.connect("reset")
                }
            } catch (e: Exception) {
                XmppEventBridge.instance.trackEvent(
                    "XMPP_ResetError", mapOf(
                        "reason" to "${e.message}",
                        "error" to "$e"
                    )
                )
            } finally {
                // Done in finally so that later tasks always find a working executor, even if the
                // reset throws.
                executor = Executors.newSingleThreadExecutor()
            }
        } catch (e: Exception) {
            XmppEventBridge.instance.trackEvent(
                "XMPP_ExecuteError", mapOf(
                    "reason" to "${e.message}",
                    "error" to "$e"
                )
            )
        }
    }

    fun sendChatMessage(
        receiverId: String,
        messageId: String,
        displayed: Boolean,
        body: String,
        result: MethodChannel.Result
    ) {
        // Sends bypass the handler queue, so they can run while a login or reset is still in
        // progress.
        val to = JidUtil.chatJid(receiverId, XmppManager.domain, XmppManager.resource)
        val msg = Message(to, Message.Type.chat)
        msg.stanzaId = messageId
        msg.body = body
        // The displayed flag only selects the MessageMarker passed to sendMessage.
        val marker = if (displayed) MessageMarker.Displayed else MessageMarker.Normal

        CoroutineScope(Dispatchers.IO).launch {
            val ok = XmppManager.sendMessage(msg, marker)
            withContext(Dispatchers.Main) {
                result.success(ok)
            }
        }
    }

    fun sendGroupMessage(
        roomId: String,
        messageId: String,
        displayed: Boolean,
        body: String,
        result: MethodChannel.Result
    ) {
        val roomJid = JidUtil.chatJid(roomId, XmppManager.conferenceDomain, XmppManager.resource)
        // Unlike the chat path, the built room JID goes through bareOf before the Message is
        // created.
        val to = JidUtil.bareOf(roomJid)
        val msg = Message(to, Message.Type.groupchat)
        msg.stanzaId = messageId
        msg.body = body
        val marker = if (displayed) MessageMarker.Displayed else MessageMarker.Normal

        CoroutineScope(Dispatchers.IO).launch {
            val ok = XmppManager.sendMessage(msg, marker)
            withContext(Dispatchers.Main) {
                result.success(ok)
            }
        }
    }
}
