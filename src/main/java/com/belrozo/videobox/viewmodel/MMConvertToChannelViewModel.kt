/*
 * Holds a group id and publishes that group's name; on request it renames the group and turns off
 * its MUC flag, then waits for the messenger's group-action callback to report the outcome.
 * setGroupId must run before convertToChannelWithName, because the lookup, the rename and the
 * callback filter all read the shared groupId field. Results reach observers through
 * resultLiveData as loading, then error or success. The listener is registered when the object is
 * built and removed in onCleared.
 */
package com.belrozo.videobox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrozo.videobox.ptapp.IZoomMessengerUIListener
import com.belrozo.videobox.ptapp.SimpleZoomMessengerUIListener
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr
import com.belrozo.videobox.ptapp.mm.GroupAction
import kotlinx.coroutines.launch
import us.zoom.proguard.Event
import us.zoom.proguard.MessengerHelper
import us.zoom.proguard.ResultData
import us.zoom.proguard.StringUtils
import us.zoom.proguard.postError
import us.zoom.proguard.postLoading
import us.zoom.proguard.postSuccess
import us.zoom.videomeetings.R

class MMConvertToChannelViewModel : ViewModel() {

    /**
     * Carries the loading state first, then either an error whose text is a code or resource
     * number, or a success; each value is wrapped in an Event.
     */
    private val resultLiveData = MutableLiveData<Event<ResultData<String>>>()
    private val groupNameLiveData = MutableLiveData<String>()
    private val displayNameLiveData = MutableLiveData<String>()

    /**
     * Stays empty until setGroupId is called, and until then the listener matches no real group.
     */
    private var groupId = ""

    private val groupListener: IZoomMessengerUIListener = object : SimpleZoomMessengerUIListener() {
        override fun onGroupAction(groupAction: Int, action: GroupAction, operator: String?) {
            // Skips callbacks for any other group, so actions on other groups never post a result
            // here.
            if (!StringUtils.equals(action.groupId, groupId)) {
                return
            }
            val messenger = MessengerHelper.getZoomMessenger() ?: return
            val myself = messenger.myself ?: return
            // Only actions whose owner is the signed-in user count; if the messenger or myself is
            // null, the callback is dropped.
            if (!StringUtils.equals(myself.jid, action.actionOwnerId)) {
                return
            }
            // A groupAction of 0 posts success; any other value posts its number as text, so 7
            // becomes the error "7".
            if (groupAction == 0) {
                resultLiveData.postSuccess()
            } else {
                resultLiveData.postError(groupAction.toString())
            }
        }
    }

    init {
        ZoomMessengerUIListenerMgr.getInstance().addListener(groupListener)
    }

    /**
     * Returns an empty string when the messenger or the group is missing. Groups with a chat topic
     * use their display name, which is also pushed to displayNameLiveData; other groups get a name
     * from getChatTopicDisplayNameListHelper.
     */
    private fun resolveGroupName(): String {
        val messenger = MessengerHelper.getZoomMessenger() ?: return ""
        val group = messenger.getGroupById(groupId) ?: return ""
        val groupName = if (group.hasChatTopic()) {
            (group.getGroupDisplayName(null) ?: "").also {
                displayNameLiveData.postValue(it)
            }
        } else {
            group.getChatTopicDisplayNameListHelper(true, 3) ?: ""
        }
        return groupName
    }

    /**
     * Returns false on a blank id or name, on a missing messenger or group, or when the group
     * property is null or not MUC; otherwise it returns modifyGroupProperty's result.
     */
    private fun updateGroupName(currentGroupId: String, newName: String): Boolean {
        if (currentGroupId.isBlank() || newName.isBlank()) {
            return false
        }
        val messenger = MessengerHelper.getZoomMessenger() ?: return false
        val group = messenger.getGroupById(groupId) ?: return false
        val oldGroupProperty = group.groupProperty
        if (oldGroupProperty == null || !oldGroupProperty.isMuc) {
            return false
        }
        // Copies the old property, then replaces the name, carries over the description and
        // classification, and clears the MUC flag.
        val builder = oldGroupProperty.toBuilder()
            .setName(newName).setDesc(group.groupDesc)
            .setClassificationID(group.groupClassificationID)
            .setIsMuc(false)
        val groupProperty = builder.build()
        return messenger.modifyGroupProperty(
            groupId,
            groupProperty
        )
    }

    fun convertToChannelWithName(name: String) {
        viewModelScope.launch {
            resultLiveData.postLoading()
            val messenger = MessengerHelper.getZoomMessenger()
            if (messenger == null) {
                resultLiveData.postError("10")
                return@launch
            }
            if (messenger.checkChannelNameExists(name)) {
                resultLiveData.postError(R.string.zm_mm_create_same_group_name_error_59554.toString())
                return@launch
            }

            // A true return posts nothing here, so success arrives only through the listener's
            // callback.
            if (!updateGroupName(groupId, name)) {
                resultLiveData.postError("10")
            }
        }
    }

    fun getResult(): LiveData<Event<ResultData<String>>> = resultLiveData

    /**
     * Posts the resolved name right away, and may also update displayNameLiveData.
     */
    fun setGroupId(groupId: String) {
        this.groupId = groupId
        groupNameLiveData.postValue(resolveGroupName())
    }

    fun getDisplayNameLiveData(): LiveData<String> = displayNameLiveData

    fun getGroupNameLiveData(): LiveData<String> = groupNameLiveData

    override fun onCleared() {
        // Unregisters from the singleton manager so it no longer holds this cleared ViewModel.
        ZoomMessengerUIListenerMgr.getInstance().removeListener(groupListener)
        super.onCleared()
    }
}
