/*
 * Connects a web page shown in a WebView to native login, user data, consent, audio and navigation
 * features through string web messages. Pages on the base URL's origin or its subdomains get a
 * version marker script at document start, then post JSON requests that BridgeListener checks
 * before decoding them on the IO dispatcher and dispatching them by request type. Each recognised
 * request is answered with a data or error message that echoes its type and requestId, and is
 * posted to the base origin on the main thread. While the view is started, collectors push audio,
 * user data and consent changes as events and keep the cached audio state that the audio handlers
 * read.
 */
package se.synenia.media.reader.web

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebMessage
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.serializer
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam
import se.synenia.media.reader.audio.CurrentPlayerState
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.base.ui.lifecycle.viewLifecycleOwner
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.consentmanagement.ConsentManagementReport
import se.synenia.media.reader.consentmanagement.isNoCmp
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.prenly.domain.serialization.defaultJson
import se.synenia.media.reader.web.model.AudioData
import se.synenia.media.reader.web.model.AudioId
import se.synenia.media.reader.web.model.AudioState
import se.synenia.media.reader.web.model.JsBridgeDataResponse
import se.synenia.media.reader.web.model.JsBridgeErrorResponse
import se.synenia.media.reader.web.model.JsBridgeEvent
import se.synenia.media.reader.web.model.JsBridgeMessage
import se.synenia.media.reader.web.model.JsBridgeOutData
import se.synenia.media.reader.web.model.JsBridgeRequest
import se.synenia.media.reader.web.model.UserConsent
import se.synenia.media.reader.web.model.UserDataJwt
import se.synenia.media.reader.web.model.isWebViewAudioId
import se.synenia.prenly.domain.account.service.UserDataProvider
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.model.Repository
import androidx.webkit.WebViewCompat.WebMessageListener
import androidx.webkit.internal.WebViewFeatureInternal
import unnamed.ErrorLogger
import androidx.webkit.ScriptHandler
import kotlinx.serialization.json.Json
import androidx.webkit.WebViewCompat
import unnamed.PlaybackStatus
import kotlinx.coroutines.flow.mapNotNull
import androidx.webkit.JavaScriptReplyProxy
import kotlinx.coroutines.rx2.asFlow
import androidx.core.os.OperationCanceledException
import androidx.webkit.WebMessageCompat
import kotlinx.serialization.json.ClassDiscriminatorMode
import androidx.webkit.WebViewFeature

/**
 * Construction registers the document-start script, the message listener and three collectors,
 * while release undoes only the listener registration.
 */
@Factory
class JavascriptBridge(
    private val userDataProvider: UserDataProvider,
    private val repository: Repository,
    @InjectedParam baseUrl: String,
    @InjectedParam private val webView: WebView,
    @InjectedParam private val navigationController: NavigationController,
) {

    companion object {
        /**
         * The page sees the listener under this name, and both registration and removal use it, so
         * the two must agree.
         */
        private const val JS_OBJECT_NAME = "AndroidInterface"
        private const val BRIDGE_VERSION = "1.0"
        private const val AUDIO_ID_NOT_AVAILABLE = "n/a"

        /**
         * Shared placeholder returned when no web audio is active or when the page asks about an
         * id other than the cached one.
         */
        private val AUDIO_STATE_NOT_AVAILABLE = AudioState(AUDIO_ID_NOT_AVAILABLE, "paused")

        /**
         * The default mapper turns UnsupportedOperationException into feature_disabled and
         * anything else into rejected. That exception comes from a WebView lacking a feature or
         * from an authority reporting UNSUPPORTED.
         */
        private fun JsBridgeRequest.toErrorResponse(
            exception: Exception,
            mapper: (Exception) -> JsBridgeErrorResponse.Error = { e ->
                JsBridgeErrorResponse.Error(if (e is UnsupportedOperationException) "feature_disabled" else "rejected")
            },
        ) = JsBridgeErrorResponse(type, requestId, mapper(exception))

        /**
         * Used by the login, logout and play/pause handlers, which pick their own failure codes.
         */
        private fun JsBridgeRequest.toErrorResponse(
            errorCode: String,
            errorMessage: String? = null,
        ) = JsBridgeErrorResponse(type, requestId, JsBridgeErrorResponse.Error(errorCode, errorMessage))

        /**
         * data is null for plain acknowledgements, such as after showing a dialog or toggling
         * audio.
         */
        private fun JsBridgeRequest.toDataResponse(data: JsBridgeOutData?) =
            JsBridgeDataResponse(type, requestId, data)

        /**
         * Tests the disclosure report rather than purposesReport, so an empty disclosure report
         * yields no Prenly grants even if purposesReport has entries.
         */
        private fun ConsentManagementReport.hasPurposes(): Boolean {
            return purposesDisclosureReport.isNotEmpty()
        }

        /**
         * The state is exposed only for ids accepted by isWebViewAudioId while playback is active.
         * For example, an item started by the app itself, or a stopped web item, maps to the
         * "n/a"/paused placeholder.
         */
        fun CurrentPlayerState.toAudioState(): AudioState {
            val audioId = playbackDetails.audioItem?.id
            if (audioId.isWebViewAudioId() && playbackDetails.state.active) {
                return AudioState(audioId, playbackDetails.state.toAudioStatus())
            } else {
                return AUDIO_STATE_NOT_AVAILABLE
            }
        }

        /**
         * Returns null when no consent management platform is in use. Otherwise it copies the
         * report's type, TC string and both disclosure reports into UserConsent.
         */
        fun getUserConsent(): UserConsent? {
            val report = ConsentManagementModuleHolder.getConsentReport()
            if (report.isNoCmp()) {
                return null
            }
            // The Prenly purpose grants are only built when the report has any purpose consents. A
            // purpose missing from purposesReport counts as not granted.
            val prenly = if (report.hasPurposes()) {
                UserConsent.PrenlyPurposeGrants(
                    report.purposesReport[Cmp.Purpose.FUNCTIONAL] ?: false,
                    report.purposesReport[Cmp.Purpose.ANALYTICAL] ?: false,
                    report.purposesReport[Cmp.Purpose.MARKETING] ?: false,
                )
            } else {
                null
            }
            return UserConsent(report.reportedType, prenly, report.storedTcString, report.purposesDisclosureReport, report.servicesDisclosureReport)
        }

        /**
         * Bridges the callback-based login into a suspend call. A null failure reason resumes
         * normally, and any other reason resumes with the exception from asException.
         */
        private suspend fun loginSuspended(authority: BaseAuthority) = suspendCoroutine<Unit> { cont ->
            authority.login { failureReason ->
                if (failureReason == null) {
                    cont.resume(Unit)
                } else {
                    cont.resumeWithException(failureReason.asException())
                }
            }
        }

        private suspend fun logoutSuspended(authority: BaseAuthority) = suspendCoroutine<Unit> { cont ->
            authority.logout { failureReason ->
                if (failureReason == null) {
                    cont.resume(Unit)
                } else {
                    cont.resumeWithException(failureReason.asException())
                }
            }
        }

        /**
         * Handlers rely on this mapping: UNSUPPORTED becomes feature_disabled, while CANCELED and
         * ERROR fall through to the generic failure code.
         */
        private fun BaseAuthority.FailureReason.asException(): Exception =
            when (this) {
                BaseAuthority.FailureReason.CANCELED -> OperationCanceledException("The operation has been canceled.")
                BaseAuthority.FailureReason.UNSUPPORTED -> UnsupportedOperationException()
                BaseAuthority.FailureReason.ERROR -> IllegalStateException()
            }

        /**
         * These strings are the ones handlePlayPauseAudioRequest compares against. Every status
         * other than Playing and Loading is reported as paused.
         */
        private fun PlaybackStatus.toAudioStatus(): String {
            return when (this) {
                PlaybackStatus.Playing -> "playing"
                PlaybackStatus.Loading -> "loading"
                else -> "paused"
            }
        }

        /**
         * Suspends until the Rx source emits an item with non-null data. If the source completes
         * without one, first throws NoSuchElementException, which the calling handler turns into
         * an error reply.
         */
        private suspend fun getUserDataJwtSuspended(repository: Repository): UserDataJwt =
            repository.getUserDataJwt().asFlow().mapNotNull { it.data }.map { jwt -> UserDataJwt(jwt) }.first()

        /**
         * Both the public feature flag and the installed WebView must support the listener. When
         * the flag is absent the call only logs, and the bridge then receives no messages.
         */
        private fun addWebMessageListener(view: WebView, listener: WebMessageListener, allowedOriginRules: Set<String>) {
            if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                    throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                }
                WebViewCompat.addWebMessageListener(view, JS_OBJECT_NAME, allowedOriginRules, listener)
            } else {
                ErrorLogger.info()
            }
        }

        private fun removeWebMessageListener(view: WebView) {
            if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                    throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                }
                WebViewCompat.removeWebMessageListener(view, JS_OBJECT_NAME)
            }
        }

        /**
         * WebView methods must be called on the UI thread, and callers here run on IO, hence the
         * switch. Passing baseUri as target origin delivers the message only if the page's origin
         * matches.
         */
        private suspend fun postWebMessage(webView: WebView, data: String, targetOrigin: Uri) =
            withContext(Dispatchers.Main) {
                webView.postWebMessage(WebMessage(data), targetOrigin)
            }

        /**
         * Returns null after logging when the feature is missing. The init block ignores the
         * returned handler, so the script stays registered for the WebView's lifetime.
         */
        fun addDocumentStartJavaScript(webView: WebView, script: String, allowedOriginRules: Set<String>): ScriptHandler? {
            if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
                if (!WebViewFeatureInternal.DOCUMENT_START_SCRIPT.isSupportedByWebView()) {
                    throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                }
                return WebViewCompat.addDocumentStartJavaScript(webView, script, allowedOriginRules)
            } else {
                ErrorLogger.info()
                return null
            }
        }

        fun buildAllowedOrigins(baseUri: Uri): Set<String> {
            val builder = Uri.Builder().scheme(baseUri.scheme ?: "https").authority(baseUri.authority)
            val origin = builder.build().toString()
            builder.authority("*." + baseUri.authority)
            return setOf(origin, builder.build().toString())
        }
    }

    /**
     * Implemented by the host to show native UI for the no-access and consent-dialog requests.
     */
    interface NavigationController {

        fun showSubscriptionRequiredAlert()

        fun showConsentDialog()
    }

    private val baseUri = Uri.parse(baseUrl)
    private val allowedOrigins = buildAllowedOrigins(baseUri)
    private val listener = BridgeListener()
    /**
     * explicitNulls = false omits null fields, such as the data of an acknowledgement.
     * ClassDiscriminatorMode.NONE writes no class discriminator into the encoded JSON.
     */
    private val jsonInstance: Json = Json(Json.defaultJson) {
        explicitNulls = false
        classDiscriminatorMode = ClassDiscriminatorMode.NONE
    }

    /**
     * Written by the player collector on IO and read by request handlers in other coroutines,
     * hence the atomic reference.
     */
    internal val audioPlayerState = AtomicReference(AudioState(AUDIO_ID_NOT_AVAILABLE, "paused"))

    /**
     * BridgeListener launches into this scope, so init must assign it before the listener is
     * registered.
     */
    private val coroutineScope: CoroutineScope

    /**
     * Inner so it can read baseUri and coroutineScope from the bridge.
     */
    inner class BridgeListener : WebMessageListener {

        @SuppressLint("RequiresFeature")
        override fun onPostMessage(
            view: WebView,
            message: WebMessageCompat,
            sourceOrigin: Uri,
            isMainFrame: Boolean,
            replyProxy: JavaScriptReplyProxy,
        ) {
            // Only string messages from the main frame of the base origin are accepted
            if (isMainFrame && sourceOrigin.authority == baseUri.authority && message.type == WebMessageCompat.TYPE_STRING) {
                val data = message.data
                if (data != null) {
                    // Launching lets the WebView callback return at once, and decoding then
                    // happens on IO.
                    coroutineScope.launch { handleRequest(data) }
                    return
                }
            }

            // Rejected messages are only logged and get no reply, so the page's request stays
            // unanswered.
            ErrorLogger.info()
        }
    }

    init {
        val viewLifecycleOwner = webView.viewLifecycleOwner
        coroutineScope = viewLifecycleOwner.viewLifecycleScope

        // Injected at document start so the page can read the supported bridge version before its
        // own scripts run.
        addDocumentStartJavaScript(
            webView,
            "window.PRENLY_APP_BRIDGE_SUPPORTED_VERSION = '$BRIDGE_VERSION';",
            allowedOrigins,
        )
        addWebMessageListener(webView, listener, allowedOrigins)

        // Keeps the cached audio state in sync with the player and reports it to the page
        coroutineScope.launch(Dispatchers.IO) {
            // Collection stops below STARTED and restarts on return. While the view is stopped, no
            // events are posted and audioPlayerState is not updated.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                PlayerStateHolder.currentPlayerState.collect { playerState ->
                    val audioState = playerState.toAudioState()
                    audioPlayerState.set(audioState)
                    postEvent(JsBridgeEvent.AudioStatusChanged(audioState))
                }
            }
        }
        // Reports user data changes to the page
        coroutineScope.launch(Dispatchers.IO) {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Same chain as getUserDataJwtSuspended, but collected continuously so each new
                // JWT is pushed as an event.
                repository.getUserDataJwt().asFlow().mapNotNull { it.data }.map { jwt -> UserDataJwt(jwt) }.collect { userData ->
                    postEvent(JsBridgeEvent.UserDataChanged(userData))
                }
            }
        }
        // Reports consent changes to the page
        coroutineScope.launch(Dispatchers.IO) {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The emitted value is ignored, and each change re-reads the full consent through
                // getUserConsent.
                ConsentManagementModuleHolder.consentChanges.collect {
                    postEvent(JsBridgeEvent.UserConsentChanged(getUserConsent()))
                }
            }
        }
    }

    /**
     * Events carry no requestId and are posted to the base origin regardless of any pending
     * request.
     */
    suspend fun postEvent(event: JsBridgeEvent) {
        val data = jsonInstance.encodeToString(JsBridgeEvent.serializer(), event)
        postWebMessage(webView, data, baseUri)
    }

    /**
     * Reified so the payload serializer for D can be resolved at each call site.
     */
    private suspend inline fun <reified D> postResponse(response: JsBridgeMessage<D>) {
        val data = jsonInstance.encodeToString(JsBridgeMessage.serializer(serializer<D>()), response)
        postWebMessage(webView, data, baseUri)
    }

    /**
     * Unknown request types are logged and receive no reply.
     */
    private suspend fun handleRequest(req: JsBridgeRequest) {
        when (req.type) {
            "prenly_login" -> handleLoginRequest(req)
            "prenly_logout" -> handleLogoutRequest(req)
            "prenly_get_user_jwt" -> handleUserDataRequest(req)
            "prenly_get_user_consent" -> handleConsentReportRequest(req)
            "prenly_get_audio_status" -> handleAudioStatusRequest(req)
            "prenly_show_no_access_alert" -> handleShowNoAccessAlertRequest(req)
            "prenly_show_user_consent_dialog" -> handleShowConsentDialogRequest(req)
            "prenly_play_pause_audio" -> handlePlayPauseAudioRequest(req)
            else -> {
                ErrorLogger.info()
            }
        }
    }

    /**
     * Decoding failures are logged only, so the page gets no reply. The same applies if posting an
     * error reply inside a handler throws.
     */
    private suspend fun handleRequest(messageData: String) = withContext(Dispatchers.IO) {
        try {
            handleRequest(jsonInstance.decodeFromString(JsBridgeRequest.serializer(), messageData))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /**
     * Logs in only when needed, and in both cases replies with the current user JWT. Any failure,
     * including cancellation, yields login_failed unless it is UnsupportedOperationException.
     */
    private suspend fun handleLoginRequest(req: JsBridgeRequest) {
        try {
            if (!userDataProvider.isLoggedIn()) {
                loginSuspended(AuthorityFactory.getAuthority())
            }
            val userData = getUserDataJwtSuspended(repository)
            postResponse(req.toDataResponse(userData))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            val code = if (e is UnsupportedOperationException) "feature_disabled" else "login_failed"
            postResponse(req.toErrorResponse(code))
        }
    }

    /**
     * Mirrors the login handler and replies with the user JWT obtained after logging out, or
     * logout_failed on error.
     */
    private suspend fun handleLogoutRequest(req: JsBridgeRequest) {
        try {
            if (userDataProvider.isLoggedIn()) {
                logoutSuspended(AuthorityFactory.getAuthority())
            }
            val userData = getUserDataJwtSuspended(repository)
            postResponse(req.toDataResponse(userData))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            val code = if (e is UnsupportedOperationException) "feature_disabled" else "logout_failed"
            postResponse(req.toErrorResponse(code))
        }
    }

    private suspend fun handlePlayPauseAudioRequest(req: JsBridgeRequest) {
        try {
            // A missing payload throws here and is reported as play_pause_audio_failed.
            val audioRequest = jsonInstance.decodeFromJsonElement(AudioData.serializer(), req.payload ?: throw IllegalArgumentException("Could not parse data for request"))
            val id = audioRequest.id
            val state = audioPlayerState.get()
            // With cached id X: a request for X pauses when "playing" and resumes when "paused". A
            // request for X while "loading" starts playback again, and a request for any other id
            // starts that item.
            if (state.id == id) {
                when (state.status) {
                    "playing" -> PlayerStateHolder.pause()
                    "paused" -> PlayerStateHolder.resume()
                    else -> PlayerStateHolder.playExternalAudio(id, audioRequest.audioUrl, audioRequest.imageUrl, audioRequest.title, audioRequest.description, audioRequest.duration)
                }
            } else {
                PlayerStateHolder.playExternalAudio(id, audioRequest.audioUrl, audioRequest.imageUrl, audioRequest.title, audioRequest.description, audioRequest.duration)
            }
            // The reply confirms only that the command was issued. The resulting status reaches
            // the page as an AudioStatusChanged event.
            postResponse(req.toDataResponse(null))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            val code = if (e is UnsupportedOperationException) "feature_disabled" else "play_pause_audio_failed"
            postResponse(req.toErrorResponse(code))
        }
    }

    private suspend fun handleAudioStatusRequest(req: JsBridgeRequest) {
        try {
            // A missing payload or blank id throws IllegalArgumentException, which the default
            // mapper reports as rejected.
            val data = jsonInstance.decodeFromJsonElement(AudioId.serializer(), req.payload ?: throw IllegalArgumentException("Could not parse data for request"))
            val id = data.id
            require(id.isNotBlank()) { "Invalid audio ID" }
            val state = audioPlayerState.get()
            // Only a request for the cached id gets the real state, and every other id gets the
            // placeholder.
            val response = if (state.id == id) {
                req.toDataResponse(state)
            } else {
                req.toDataResponse(AUDIO_STATE_NOT_AVAILABLE)
            }
            postResponse(response)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            postResponse(req.toErrorResponse(e))
        }
    }

    private suspend fun handleConsentReportRequest(req: JsBridgeRequest) {
        try {
            // A null consent is encoded with the data field omitted, because explicitNulls is
            // false.
            val report = getUserConsent()
            postResponse(req.toDataResponse(report))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            postResponse(req.toErrorResponse(e))
        }
    }

    private suspend fun handleUserDataRequest(req: JsBridgeRequest) {
        try {
            // Suspends until a JWT is available, so the reply may be delayed indefinitely.
            val userData = getUserDataJwtSuspended(repository)
            postResponse(req.toDataResponse(userData))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            postResponse(req.toErrorResponse(e))
        }
    }

    private suspend fun handleShowNoAccessAlertRequest(req: JsBridgeRequest) {
        try {
            // Runs on the IO dispatcher set in handleRequest, so the NavigationController
            // implementation is called off the main thread.
            navigationController.showSubscriptionRequiredAlert()
            postResponse(req.toDataResponse(null))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            postResponse(req.toErrorResponse(e))
        }
    }

    private suspend fun handleShowConsentDialogRequest(req: JsBridgeRequest) {
        try {
            navigationController.showConsentDialog()
            postResponse(req.toDataResponse(null))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            postResponse(req.toErrorResponse(e))
        }
    }

    /**
     * Removes only the message listener. The document-start script and the collectors launched in
     * init are not touched here.
     */
    fun release() {
        removeWebMessageListener(webView)
    }
}
