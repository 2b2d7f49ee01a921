/*
 * Drives a file-storage browsing screen for one session id held in a StateFlow.
 * checkSharePointChannelThenUpdateNode asks SharePointChecker whether the session needs a root
 * node. If it does, the root comes from the repository's cache or else from the network; if not, a
 * placeholder folder is posted. processFileStorageResponse turns a response's code, link and node
 * id into a CommonErrorType and a result URL. State goes out through LiveData, and subclasses get
 * the mutable copies and the repository through protected getters. An auth callback listener is
 * added when the object is built and removed in onCleared.
 */
package com.belrozo.videobox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrozo.videobox.model.ZmFolder
import com.belrozo.videobox.ptapp.EmbeddedFileIntegrationUICallback
import com.belrozo.videobox.ptapp.PTAppProtos
import com.belrozo.videobox.repository.EmbeddedFileIntegrationRepository
import kotlinx.coroutines.flow.MutableStateFlow
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.SharePointChecker

open class MMFileStorageViewModel : ViewModel() {
    companion object {
        private const val TAG = "MMFileStorageViewModel"

        /**
         * Maps the numeric codes returned by file-storage responses to named cases; the codes are
         * negative, zero or positive.
         */
        enum class CommonErrorType(val errorCode: Int) {
            NO_NETWORK(-50),
            DELETE_ERROR(-25),
            NO_ERROR(0),
            UNKNOWN_ERROR(-1),
            NO_PERMISSION(4011),
            APP_DISABLED_BY_ADMIN(4038),
            APP_DISABLED_BY_ZOOM(4039),
            APP_NOT_FOUND(4041),
            RESOURCE_NOT_EXIST(4044),
            RESOURCE_CONFLICTS(4091),
            SYSTEM_BUSY(10011),
            FILE_INTEGRATION_ERROR_NEED_OAUTH(40300),
            FILE_INTEGRATION_ERROR_FILE_NOT_FOUND(30003),
            FILE_INTEGRATION_ERROR_NAME_EXISTED(30004),
            FILE_INTEGRATION_ERROR_RESOURCE_NOT_READY(30005),
            FILE_INTEGRATION_ERROR_FILE_IS_OPENING(30006);

            companion object ErrorCodeLookup {
                /**
                 * Does a linear search over all cases. An unlisted code such as 12345 falls back
                 * to UNKNOWN_ERROR, which is also the case for -1.
                 */
                fun fromErrorCode(errorCode: Int): CommonErrorType {
                    return values().firstOrNull { it.errorCode == errorCode } ?: UNKNOWN_ERROR
                }
            }
        }
    }

    private val repository = EmbeddedFileIntegrationRepository()
    private val sharePointChecker = SharePointChecker()

    /**
     * Starts empty. isSharePointChannel rejects a blank id, so before setSessionId the check posts
     * the placeholder folder.
     */
    private val sessionIdFlow = MutableStateFlow("")
    private val rootFolderLiveData = MutableLiveData<ZmFolder>()
    private val errorTypeLiveData = MutableLiveData<CommonErrorType>().apply { value = CommonErrorType.NO_ERROR }
    private val resultUrlLiveData = MutableLiveData<String>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val progressLiveData = MutableLiveData<Int>().apply { value = 0 }

    private val callbackListener: EmbeddedFileIntegrationUICallback.IEmbeddedFileIntegrationUICallbackListener =
        object : EmbeddedFileIntegrationUICallback.SimpleEmbeddedFileIntegrationUICallbackListener() {
            // Null or failed auth results are ignored. A successful one posts a null URL, which
            // clears any link still pending.
            override fun onAuthResult(pbStorageAuthResult: PTAppProtos.FileStorageAuthResult?) {
                if (pbStorageAuthResult != null) {
                    if (pbStorageAuthResult.result) {
                        resultUrlLiveData.postValue(null)
                    }
                }
            }
        }

    init {
        EmbeddedFileIntegrationUICallback.getInstance().addListener(callbackListener)
        // Replaces the initial 0 with the repository's current file storage type, set
        // synchronously because this runs on construction.
        progressLiveData.value = repository.getCurrentFileStorageType()
    }

    protected fun getRepository() = repository

    /**
     * Sets loading to true. On a cache hit it posts the cached root folder and returns. On a miss
     * it goes to the network, and loading is set back to false on both paths.
     */
    private suspend fun getRootNodeInfoHelper() {
        loadingLiveData.postValue(true)
        // 从本地缓存中拿数据
        val nodeInfo = getRepository().getRootNodeInfoFromCache(sessionIdFlow.value)
        if (nodeInfo != null) {
            // 成功拿到了，可以开始搜索了
            ZMLog.d(
                TAG,
                "MMFileStorageViewModel we have successful cache data ${nodeInfo.rootNodeId}"
            )
            rootFolderLiveData.postValue(ZmFolder(nodeInfo.rootNodeId))
            loadingLiveData.postValue(false)
            return
        } else {
            ZMLog.d(TAG, "getRootNodeInfoFromCache no result, trying network")
            // 缓存中没有拿到，开始网络请求
            try {
                // The !! turns a null response into an exception; the catch below handles it by
                // posting the placeholder folder.
                val resp =
                    getRepository().getRootNodeInfoFromNetwork(sessionIdFlow.value)!!

                var reqId = resp.baseResult.reqId
                val errorCode = resp.baseResult.retCode.toInt()
                var errMsg = resp.baseResult.errorMessage
                var relativeUrl = resp.baseResult.oauthLink
                val nodeId = resp.rootNodeInfo.rootNodeId

                // isNodeOptional is false here, so a zero code with no link and a blank node id is
                // recorded as UNKNOWN_ERROR.
                processFileStorageResponse(
                    reqId,
                    errorCode,
                    errMsg,
                    relativeUrl,
                    nodeId,
                    false
                )

                ZMLog.d(TAG, "getRootNodeInfoFromNetwork resp.baseResult.retCode is ${resp.baseResult.retCode}")
                // Only a zero retCode yields a folder with the real root id. Any other code, like
                // the failure path, posts ZmFolder("", null, true).
                if (resp.baseResult.retCode == 0L) {
                    rootFolderLiveData.postValue(ZmFolder(resp.rootNodeInfo.rootNodeId))
                } else {
                    rootFolderLiveData.postValue(ZmFolder("", null, true))
                }
            } catch (e: Exception) {
                ZMLog.e(TAG, "MMFileStorageViewModel $e")
                rootFolderLiveData.postValue(ZmFolder("", null, true))
            }
            loadingLiveData.postValue(false)
        }
    }

    /**
     * 用于判断channel是否是SharePoint类型，并决策是否需要调用SharePointGetRootNodeInfo
     * 如果是，则先取rootNodeId，再开始搜索
     * 如果不是，则可以直接开始搜索
     */
    suspend fun checkSharePointChannelThenUpdateNode() {
        // The session id is passed as the graphId to check.
        val isSupported = isSharePointChannel(sessionIdFlow.value)
        if (isSupported) {
            ZMLog.d(TAG, "checkIsSharePointChannelThenUpdateNode return true, is 3rdFileStorage")
            getRootNodeInfoHelper()
        } else {
            ZMLog.d(
                TAG,
                "checkIsSharePointChannelThenUpdateNode return false, not sharepoint, can skip root info and start search"
            )
            // Posts the same placeholder as the failure path, without changing loading.
            rootFolderLiveData.postValue(ZmFolder("", null, true))
        }
    }

    /**
     * A blank input gives an empty string, and so does a null from getCorrectLink.
     */
    fun resolveUrl(relativeUrl: String): String {
        if (relativeUrl.isBlank()) {
            return ""
        }
        val url = repository.getCorrectLink(relativeUrl)
        return url ?: ""
    }

    /**
     * Worked cases: code 0 with link "a" posts resolveUrl("a") and NO_ERROR. Code 0 with no link
     * and node "n1" posts a null URL and NO_ERROR. Code 0 with neither a link nor a node, and
     * isNodeOptional false, posts UNKNOWN_ERROR and leaves the URL alone. Code 40300 posts the
     * resolved link, or null if there is none, and FILE_INTEGRATION_ERROR_NEED_OAUTH.
     */
    fun processFileStorageResponse(
        reqId: String,
        errorCode: Int,
        errMsg: String? = null,
        relativeUrl: String? = null,
        nodeId: String? = null,
        isNodeOptional: Boolean = false
    ) {
        ZMLog.d(TAG, "$reqId processSharepointResponse $errorCode errMsg: $errMsg")
        val errorType: CommonErrorType = if (errorCode == 0) {
            if (!relativeUrl.isNullOrBlank()) {
                resultUrlLiveData.postValue(resolveUrl(relativeUrl))
                CommonErrorType.fromErrorCode(errorCode)
            } else if (isNodeOptional || !nodeId.isNullOrBlank()) {
                resultUrlLiveData.postValue(null)
                CommonErrorType.NO_ERROR
            } else {
                ZMLog.d(TAG, "$reqId nodeId null/empty")
                CommonErrorType.UNKNOWN_ERROR
            }
        } else {
            if (!relativeUrl.isNullOrBlank()) {
                resultUrlLiveData.postValue(resolveUrl(relativeUrl))
            } else {
                resultUrlLiveData.postValue(null)
            }
            CommonErrorType.fromErrorCode(errorCode)
        }
        errorTypeLiveData.postValue(errorType)
    }

    fun getErrorTypeLiveData(): LiveData<CommonErrorType> {
        return errorTypeLiveData
    }

    /**
     * Returns false for a null or blank id without calling the checker.
     */
    fun isSharePointChannel(graphId: String?): Boolean {
        if (graphId.isNullOrBlank()) {
            return false
        }
        return sharePointChecker.isSharePoint(graphId)
    }

    fun getProgressLiveData(): LiveData<Int> {
        return progressLiveData
    }

    /**
     * Only stores the id and does not reload anything, so callers must run
     * checkSharePointChannelThenUpdateNode again afterwards.
     */
    open fun setSessionId(sessionId: String) {
        this.sessionIdFlow.value = sessionId
    }

    /**
     * This and the next two getters hand subclasses the mutable LiveData so they can post into the
     * same streams that observers read.
     */
    protected fun getErrorType(): MutableLiveData<CommonErrorType> {
        return errorTypeLiveData
    }

    protected fun getRootFolder(): MutableLiveData<ZmFolder> {
        return rootFolderLiveData
    }

    protected fun getResultUrl(): MutableLiveData<String> {
        return resultUrlLiveData
    }

    fun getRootFolderLiveData(): LiveData<ZmFolder> = rootFolderLiveData

    fun getResultUrlLiveData(): LiveData<String> = resultUrlLiveData

    protected fun getSessionIdFlow() = sessionIdFlow

    fun getLoadingLiveData(): LiveData<Boolean> {
        return loadingLiveData
    }

    override fun onCleared() {
        // Removes the listener from the singleton callback so it no longer refers to this cleared
        // ViewModel.
        EmbeddedFileIntegrationUICallback.getInstance().removeListener(callbackListener)
        super.onCleared()
    }
}
