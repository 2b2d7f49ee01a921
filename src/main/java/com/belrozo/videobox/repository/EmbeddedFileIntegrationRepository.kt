/*
 * Wraps an embedded file-storage manager fetched from MessengerHelper, exposing plain lookups and
 * suspending request/response calls. Each suspending call validates its input, fetches the
 * manager, and issues a request that returns a request id. It then registers a listener on the
 * shared EmbeddedFileIntegrationUICallback singleton. That listener resumes the coroutine when a
 * result carrying the same id arrives, and removes itself first. A failure before the listener is
 * registered (bad input, no manager, or a null or blank request id) resumes the caller with an
 * exception instead, and cancellation unregisters the listener.
 */
package com.belrozo.videobox.repository

import com.belrozo.videobox.ptapp.EmbeddedFileIntegrationUICallback
import com.belrozo.videobox.ptapp.PTAppProtos
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.MessengerHelper
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Holds no state of its own; every method fetches the manager again, so a manager that becomes
 * unavailable is noticed on the next call.
 */
class EmbeddedFileIntegrationRepository {

    companion object {
        private const val TAG = "EmbeddedFileIntegrationRepository"
    }

    /**
     * Falls back to 0 when no manager is available; otherwise it returns whatever the manager
     * reports.
     */
    fun getCurrentFileStorageType(): Int {
        val mgr = MessengerHelper.getEmbeddedFileIntegrationMgr()
            ?: return 0
        return mgr.currentFileStorageType()
    }

    // Resumes the waiting call once the result carrying its request id arrives.
    class SupportedTypesListener(
        private val requestId: String?,
        private val continuation: CancellableContinuation<PTAppProtos.FileStorageSupportedTypeResult?>
    ) : EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener() {
        /**
         * Null results and results for other request ids are ignored, and the listener stays
         * registered until a result with its own id arrives.
         */
        override fun onFileStorageSupportedTypeResult(result: PTAppProtos.FileStorageSupportedTypeResult?) {
            if (result != null && result.baseResult.reqId == requestId) {
                // Unregistering before resuming keeps a later result with the same id from
                // reaching this listener and resuming the continuation a second time.
                EmbeddedFileIntegrationUICallback.getInstance().removeListener(this)
                continuation.resume(result)
            }
        }
    }

    /**
     * Returns the matched result, or throws the exception passed to resumeWithException when the
     * request cannot be issued.
     */
    suspend fun getFileStorageSupportedTypes(): PTAppProtos.FileStorageSupportedTypeResult? =
        suspendCancellableCoroutine { continuation ->
            val mgr = MessengerHelper.getEmbeddedFileIntegrationMgr()
            if (mgr == null) {
                continuation.resumeWithException(Exception("mgr null"))
                return@suspendCancellableCoroutine
            }
            // Reading this property issues the request; a null or blank id is treated as a failed
            // request, and no listener is registered.
            val requestId = mgr.fileStorageSupportedTypes
            if (requestId.isNullOrBlank()) {
                continuation.resumeWithException(Exception("request failed"))
                return@suspendCancellableCoroutine
            }

            val listener: EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener =
                SupportedTypesListener(requestId, continuation)

            EmbeddedFileIntegrationUICallback.getInstance().addListener(listener)
            // Without this, a cancelled call would leave the listener and its continuation
            // registered in the singleton until a matching result arrived.
            continuation.invokeOnCancellation {
                EmbeddedFileIntegrationUICallback.getInstance().removeListener(listener)
            }
        }

    /**
     * Follows the same matching and self-removal rules as SupportedTypesListener for root-node
     * results.
     */
    class RootNodeInfoListener(
        private val requestId: String?,
        private val continuation: CancellableContinuation<PTAppProtos.FileStorageGetRootNodeInfoResult?>
    ) : EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener() {

        override fun onGetRootNodeInfo(result: PTAppProtos.FileStorageGetRootNodeInfoResult?) {
            // Logs every callback, including those for other request ids, before the id check
            // filters them.
            ZMLog.d(
                "onGetRootNodeInfo",
                "onGetRootNodeInfo ${requestId} ${result?.baseResult?.reqId} ${result?.baseResult?.retCode} ${result?.baseResult?.errorMessage}"
            )
            if (result != null && result.baseResult.reqId == requestId) {
                ZMLog.d("onGetRootNodeInfo", "onGetRootNodeInfo success")
                EmbeddedFileIntegrationUICallback.getInstance().removeListener(this)
                continuation.resume(result)
            }
        }
    }

    /**
     * An empty session id is rejected before the manager is looked up, so no request is sent for
     * it.
     */
    suspend fun getRootNodeInfoFromNetwork(sessionId: String): PTAppProtos.FileStorageGetRootNodeInfoResult? =
        suspendCancellableCoroutine { continuation ->
            if (sessionId.isEmpty()) {
                continuation.resumeWithException(Exception("invalid/empty sessionId"))
                return@suspendCancellableCoroutine
            }
            val mgr = MessengerHelper.getEmbeddedFileIntegrationMgr()
            if (mgr == null) {
                continuation.resumeWithException(Exception("mgr null"))
                return@suspendCancellableCoroutine
            }
            val requestId = mgr.getRootNodeInfo(sessionId)
            if (requestId.isNullOrBlank()) {
                continuation.resumeWithException(Exception("request failed"))
                return@suspendCancellableCoroutine
            }

            val listener: EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener =
                RootNodeInfoListener(requestId, continuation)

            EmbeddedFileIntegrationUICallback.getInstance().addListener(listener)
            continuation.invokeOnCancellation {
                EmbeddedFileIntegrationUICallback.getInstance().removeListener(listener)
            }
        }

    /**
     * Reads the manager's cache synchronously without awaiting a callback; it yields null for an
     * empty session id or a missing manager.
     */
    fun getRootNodeInfoFromCache(sessionId: String): PTAppProtos.FileStorageRootNodeInfo? {
        if (sessionId.isEmpty()) {
            return null
        }
        val mgr = MessengerHelper.getEmbeddedFileIntegrationMgr()
            ?: return null
        return mgr.getRootNodeInfoFromCache(sessionId)
    }

    class ShareInfoListener(
        private val requestId: String?,
        private val continuation: CancellableContinuation<PTAppProtos.FileStorageGetShareInfoResult?>
    ) : EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener() {
        override fun onGetShareInfo(result: PTAppProtos.FileStorageGetShareInfoResult?) {
            if (result != null && result.baseResult.reqId == requestId) {
                EmbeddedFileIntegrationUICallback.getInstance().removeListener(this)
                continuation.resume(result)
            }
        }
    }

    /**
     * The channel ids and node id are copied into a FileStorageGetShareInfoParam, and the matching
     * result is awaited through ShareInfoListener.
     */
    suspend fun getShareInfo(sourceImChannelId: String, sourceNodeId: String, targetImChannelId: String):
            PTAppProtos.FileStorageGetShareInfoResult? = suspendCancellableCoroutine { continuation ->
        if (sourceImChannelId.isEmpty() || sourceNodeId.isBlank() || targetImChannelId.isBlank()) {
            continuation.resumeWithException(Exception("invalid getShareInfo input"))
            return@suspendCancellableCoroutine
        }

        val mgr = MessengerHelper.getEmbeddedFileIntegrationMgr()
        if (mgr == null) {
            continuation.resumeWithException(Exception("mgr null"))
            return@suspendCancellableCoroutine
        }
        val getShareInfoParam = PTAppProtos.FileStorageGetShareInfoParam.newBuilder()
            .setSourceImChannelId(sourceImChannelId)
            .setNodeId(sourceNodeId)
            .setTargetImChannelId(targetImChannelId)
            .build()
        // A null or blank id here means the manager did not accept the request.
        val requestId = mgr.getShareInfo(getShareInfoParam)
        if (requestId.isNullOrBlank()) {
            continuation.resumeWithException(Exception("request failed"))
            return@suspendCancellableCoroutine
        }

        val listener: EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener =
            ShareInfoListener(requestId, continuation)

        EmbeddedFileIntegrationUICallback.getInstance().addListener(listener)
        continuation.invokeOnCancellation {
            EmbeddedFileIntegrationUICallback.getInstance().removeListener(listener)
        }
    }

    /**
     * relativeUrl is passed through unchecked; null comes back only when no manager exists, or
     * when the manager itself returns null.
     */
    fun getCorrectLink(relativeUrl: String): String? {
        val mgr = MessengerHelper.getEmbeddedFileIntegrationMgr() ?: return null
        return mgr.getCorrectLink(relativeUrl)
    }

    /**
     * Unlike the other listeners, this one compares reqId on the result directly, because the
     * delete callback delivers a FileStorageBaseResult rather than a wrapper holding baseResult.
     */
    class DeleteFileListener(
        private val requestId: String?,
        private val continuation: CancellableContinuation<PTAppProtos.FileStorageBaseResult?>
    ) : EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener() {
        override fun onFileStorageDeleteFileResult(result: PTAppProtos.FileStorageBaseResult?) {
            if (result != null && result.reqId == requestId) {
                EmbeddedFileIntegrationUICallback.getInstance().removeListener(this)
                continuation.resume(result)
            }
        }
    }

    /**
     * Both ids are validated, wrapped in a FileStorageDeleteFileParam, and the matching delete
     * result is awaited.
     */
    suspend fun deleteFile(imChannelId: String, nodeId: String): PTAppProtos.FileStorageBaseResult? = suspendCancellableCoroutine { continuation ->
        if (imChannelId.isEmpty() || nodeId.isBlank()) {
            continuation.resumeWithException(Exception("invalid deleteFile input"))
            return@suspendCancellableCoroutine
        }

        val mgr = MessengerHelper.getEmbeddedFileIntegrationMgr()
        if (mgr == null) {
            continuation.resumeWithException(Exception("mgr null"))
            return@suspendCancellableCoroutine
        }

        val requestId = mgr.deleteFile(
            PTAppProtos.FileStorageDeleteFileParam.newBuilder()
                .setImChannelId(imChannelId)
                .setNodeId(nodeId)
                .build()
        )
        if (requestId.isNullOrBlank()) {
            // Uses a message specific to deletion, unlike the generic "request failed" of the
            // other calls.
            continuation.resumeWithException(Exception("deleteFile request failed"))
            return@suspendCancellableCoroutine
        }

        val listener: EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener =
            DeleteFileListener(requestId, continuation)

        EmbeddedFileIntegrationUICallback.getInstance().addListener(listener)
        continuation.invokeOnCancellation {
            // Only this call logs on cancellation, and it logs at error level before
            // unregistering.
            ZMLog.e(TAG, "deleteFile EXCEPTION invokeOnCancellation")
            EmbeddedFileIntegrationUICallback.getInstance().removeListener(listener)
        }
    }

}
