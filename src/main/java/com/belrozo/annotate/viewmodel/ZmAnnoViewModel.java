/*
 * Keeps whiteboard annotation state for the UI and turns engine callbacks into observable updates.
 * Each getter fetches, or creates on first use, a typed r02 holder from mLiveDataImpl, keyed by a
 * ZmAnnoLiveDataType, so views subscribe to the same holder that callbacks later fill. User-facing
 * requests go to the annotation UI controller manager only when ZmAnnotationMgr has an instance;
 * otherwise they silently do nothing. Asynchronous responses update the shared user data, the DAS
 * id list or the contact list first, and then signal observers, so an observer that reads those
 * fields sees the new contents. release empties all three collections.
 */
package com.belrozo.annotate.viewmodel;

import android.graphics.Rect;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.belrozo.annotate.AnnoNewPageInfo;
import com.belrozo.annotate.AnnoToolType;
import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.data.ZmAnnoUserData;
import com.belrozo.annotate.event.AsyncRespondDASUserListEvent;
import com.belrozo.annotate.event.AsyncRespondShareLinkEvent;
import com.belrozo.annotate.event.AsyncRespondUserAvatarEvent;
import com.belrozo.annotate.event.LineEvent;
import com.belrozo.annotate.event.MultiEvent;
import com.belrozo.annotate.event.NoteEvent;
import com.belrozo.annotate.event.ScribbleEvent;
import com.belrozo.annotate.event.ShapeEvent;
import com.belrozo.annotate.event.TextEvent;
import com.belrozo.annotate.protos.AnnotationProtos;
import com.belrozo.annotate.share.ZmWhiteboardShareUserItem;
import com.belrozo.annotate.share.selectcontact.ZmWhiteboardContactUser;

import java.util.ArrayList;
import java.util.List;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.lifecycle.viewmodel.ZmBaseViewModel;
import us.zoom.proguard.r02;

/**
 * Also serves as an annotation module of ZmAnnotationInstance, so its callback methods are reached
 * from the engine side as well as from views.
 */
public class ZmAnnoViewModel extends ZmBaseViewModel implements ZmAnnotationInstance.IAnnoModule {

    private static final String TAG = "ZmAnnoViewModel";

    /**
     * Registry of every observable holder this class hands out; getters never build holders
     * themselves, so repeated calls with one type return what the registry keeps for that key.
     */
    @NonNull
    protected ZmAnnoLiveDataImpl mLiveDataImpl = new ZmAnnoLiveDataImpl();

    /**
     * Filled only by onAsyncRespondQueryUsers and published by reference, so observers hold this
     * very list rather than a snapshot.
     */
    @NonNull
    private final List<ZmWhiteboardContactUser> mContactList = new ArrayList<>();

    /**
     * 用于存储 Das 用户 id 列表
     */
    @NonNull
    private final List<String> mDASUserIds = new ArrayList<>();

    /**
     * Roster count and DCS user list, updated by fetchDCSList and the join, leave and role
     * callbacks; a true result from its update methods is what triggers a UI refresh here.
     */
    @NonNull
    private final ZmAnnoUserData mAnnoUserData = new ZmAnnoUserData();

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Clears the user data and both id lists but leaves mLiveDataImpl and its holders in place, so
     * existing observers stay attached.
     */
    @Override
    public void release() {
        mAnnoUserData.clear();
        mContactList.clear();
        mDASUserIds.clear();
    }

    /**
     * Every getter in this group resolves its holder through getOrCreateNewWhiteboardLiveData;
     * payload-less signals use Void and are fired with setValue(null).
     */
    @NonNull
    public r02<Void> getCDCTextEndEditing() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.CDCTextEditingEnd);
    }

    @NonNull
    public r02<Pair<Integer, Integer>> getAnnoNewNotifyUI() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNotifyUI);
    }

    @NonNull
    public r02<Void> getAnnoNewCurrentUserUpdate() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnCurrentUserUpdate);
    }

    @NonNull
    public r02<ArrayList<AnnoNewPageInfo>> getAnnoNewUpdatePageList() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdatePageList);
    }

    @NonNull
    public r02<Long> getAnnoNewUpdateCurrentPage() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdateCurrentPage);
    }

    @NonNull
    public r02<Boolean> getAnnoNewSetShareSheetVisible() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewSetShareSheetVisible);
    }

    @NonNull
    public r02<Boolean> getAnnoNewSetProfileAvatarVisible() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewSetProfileAvatarVisible);
    }

    @NonNull
    public r02<Boolean> getAnnoNewSetExportDisable() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewSetExportDisable);
    }

    @NonNull
    public r02<Void> getAnnoNewStartWBMenu() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewStartWBMenu);
    }

    @NonNull
    public r02<Void> getAnnoNewEndWBMenu() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewEndWBMenu);
    }

    @NonNull
    public r02<Boolean> getAnnoNewSaveStateChange() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewSaveStatueChanged);
    }

    @NonNull
    public r02<LineEvent> getAnnoNewShowMenuLine() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowMenuLine);
    }

    @NonNull
    public r02<MultiEvent> getAnnoNewShowMenuMulti() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowMenuMulti);
    }

    @NonNull
    public r02<NoteEvent> getAnnoNewShowMenuNote() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowMenuNote);
    }

    @NonNull
    public r02<ScribbleEvent> getAnnoNewShowMenuScribble() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowMenuScribble);
    }

    @NonNull
    public r02<ShapeEvent> getAnnoNewShowMenuShape() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowMenuShape);
    }

    @NonNull
    public r02<TextEvent> getAnnoNewShowMenuText() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowMenuText);
    }

    @NonNull
    public r02<TextEvent> getAnnoNewShowMenuTextEx() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowMenuTextEx);
    }

    @NonNull
    public r02<Pair<Integer, Integer>> getAnnoNewCreateNote() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewCreateNote);
    }

    @NonNull
    public r02<Pair<Integer, Integer>> getAnnoNewCreateTextbox() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewCreateTextbox);
    }

    @NonNull
    public r02<Pair<Boolean, Boolean>> getAnnoNewFinishTextNoteEdit() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewFinishTextNoteEdit);
    }

    @NonNull
    public r02<Integer> getAnnoNewUpdateColor() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdateColor);
    }

    @NonNull
    public r02<Integer> getAnnoNewUpdateCurrentToolWidth() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdateCurrentToolWidth);
    }

    @NonNull
    public r02<Pair<Boolean, Integer>> getAnnoNewDoLoading() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewDoLoading);
    }

    @NonNull
    public r02<AnnoToolType> getAnnoNewUpdateCurrentTool() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdateCurrentTool);
    }

    @NonNull
    public r02<Pair<Boolean, Boolean>> getAnnoNewUpdateUndoRedoStatus() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdateUndoRedoStatus);
    }

    @NonNull
    public r02<Integer> getAnnoNewUpdateScaleFactor() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdateScaleFactor);
    }

    @NonNull
    public r02<Integer> getAnnoNewUpdatePenWidth() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewUpdatePenWidth);
    }

    @NonNull
    public r02<Pair<Integer, Integer>> getAnnoNewRefreshPageInfo() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewRefreshPageInfo);
    }

    /**
     * This name differs from its key: the holder returned is the one registered under
     * AnnoNewHideContextMenu.
     */
    @NonNull
    public r02<Void> getAnnoNewHideAllMenuBar() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewHideContextMenu);
    }

    @NonNull
    public r02<Integer> getAnnoNewHideWnd() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewHideWnd);
    }

    @NonNull
    public r02<Integer> getAnnoNewShowWnd() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewShowWnd);
    }

//CDC Annotation

    /**
     * 文字开始编辑
     */
    @NonNull
    public r02<AnnotationProtos.CDCTextInfo> getCDCTextBeginEditing() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.CDCTextEditingBegin);
    }

    @NonNull
    public r02<Pair<Integer, Integer>> getCDCTextUpdateSetTextAttribute() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.CDCTextEditingSetTextAttribute);
    }

    @NonNull
    public r02<Rect> getCDCTextUpdateSyncBound() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.CDCTextEditingSyncBound);
    }

    /**
     * 文字编辑中更新
     */
    @NonNull
    public r02<Void> getCDCTextUpdateEditing() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.CDCTextEditingUpdate);
    }

    @NonNull
    public r02<Void> getAnnoNewOnFollowerJoined() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnFollowerJoined);
    }

    @NonNull
    public r02<Void> getAnnoNewOnFollowerLeft() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnFollowerLeft);
    }

    @NonNull
    public r02<Void> getAnnoNewTextBoxEndEditing() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewTextBoxEndEditing);
    }

    /**
     * This getter and the next four use getOrCreateOldWhiteboardLiveData, so their holders are
     * looked up separately from the new-whiteboard ones even where the event names look alike.
     */
    @NonNull
    public r02<Pair<Integer, Integer>> getAnnoBeginEdit() {
        return mLiveDataImpl.getOrCreateOldWhiteboardLiveData(ZmAnnoLiveDataType.AnnoBeginEdit);
    }

    @NonNull
    public r02<Void> getAnnoTextBoxEndEditing() {
        return mLiveDataImpl.getOrCreateOldWhiteboardLiveData(ZmAnnoLiveDataType.AnnoTextBoxEndEditing);
    }

    @NonNull
    public r02<Integer> getAnnoColorPicked() {
        return mLiveDataImpl.getOrCreateOldWhiteboardLiveData(ZmAnnoLiveDataType.AnnoColorPicked);
    }

    @NonNull
    public r02<Void> getAnnoRepaint() {
        return mLiveDataImpl.getOrCreateOldWhiteboardLiveData(ZmAnnoLiveDataType.AnnoRepaint);
    }

    @NonNull
    public r02<Void> getAnnoDismissAllTip() {
        return mLiveDataImpl.getOrCreateOldWhiteboardLiveData(ZmAnnoLiveDataType.AnnoDismissAllTip);
    }

    @NonNull
    public r02<String> getAnnoNewOnDocTitleUpdated() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnDocTitleUpdated);
    }

    @NonNull
    public r02<List<AnnotationProtos.AnnoUserInfo>> getAnnoNewOnUserSummoned() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnUserSummoned);
    }

    @NonNull
    public r02<AnnotationProtos.FollowStatusUpdatedInfo> getAnnoNewOnFollowStatusUpdated() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnFollowStatusUpdated);
    }

    @NonNull
    public r02<Integer> getAnnoNewOnRespondDeleteWhiteboard() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncRespondDeleteWhiteboard);
    }

    @NonNull
    public r02<Pair<Integer, List<AnnotationProtos.CloudWBUser>>> getAnnoNewOnResponseChangeDASUserRole() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncResponseChangeDASUserRole);
    }

    @NonNull
    public r02<Integer> getAnnoNewOnResponseSharing() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncResponseSharing);
    }

    @NonNull
    public r02<AsyncRespondShareLinkEvent> getAnnoNewOnResponseSharingLink() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncResponseSharingLink);
    }

    @NonNull
    public r02<AsyncRespondUserAvatarEvent> getAnnoNewOnResponseUserAvatar() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncResponseUserAvatar);
    }

    @NonNull
    public r02<Integer> getAnnoNewOnResponseUserRemove() {
        return mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncResponseUserRemove);
    }

    /**
     * Exposes the registry itself, so callers can reach holder types that have no dedicated getter
     * here, such as AnnoNewDCSUserDataListChanged.
     */
    @NonNull
    public ZmAnnoLiveDataImpl getLiveDataImpl() {
        return mLiveDataImpl;
    }

    /**
     * Pulls the full DCS roster from the controller and stores it; observers hear of it through
     * updateShareUserList only when the controller returned both a pair and a non-null list.
     */
    public void fetchDCSList(boolean requestAvatarPath) {
        ZMLog.d(TAG, "fetchDCSList: requestAvatarPath=%s", requestAvatarPath);
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }
        Pair<Integer, List<AnnotationProtos.AnnoUserInfo>> dcsUser = instance.getAnnoUIControllerMgr().getAllDCSUsers(requestAvatarPath);
        if (dcsUser == null) {
            return;
        }
        // The roster count is stored before the list is checked, so with a pair such as (5, null)
        // the count becomes 5 while the previous user list stays and no refresh is sent.
        mAnnoUserData.setAnnoUserNumberOfRoasters(dcsUser.first);
        List<AnnotationProtos.AnnoUserInfo> annoUserInfoList = dcsUser.second;
        if (annoUserInfoList == null) {
            ZMLog.d(TAG, "fetchDCSList: annoUserInfoList is null");
            return;
        }
        mAnnoUserData.setAnnoUserInfoList(annoUserInfoList);
        updateShareUserList();
    }

    /**
     * Sends TRUE as a plain "list changed" signal; observers are expected to read the new contents
     * from getAnnoUserData rather than from the value.
     */
    private void updateShareUserList() {
        r02<Boolean> data = mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewDCSUserDataListChanged);
        if (data != null) {
            data.setValue(Boolean.TRUE);
        }
    }

    /**
     * Empties only the user data; the DAS ids and contacts are left untouched, unlike release.
     */
    public void clearDCSList() {
        ZMLog.d(TAG, "clearDCSList: ");
        mAnnoUserData.clear();
    }

    /**
     * Forwards straight to the controller and does nothing when no annotation instance exists.
     */
    public void makePermanent() {
        ZMLog.d(TAG, "makePermanent: ");
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }
        instance.getAnnoUIControllerMgr().makePermanent();
    }

    /**
     * Publishes the pair (event, param1) to getAnnoNewNotifyUI; param2 is accepted but does not
     * reach the pair, so observers see only the first two values.
     */
    public void notifyUI(int event, int param1, int param2) {
        r02<Pair<Integer, Integer>> data = getAnnoNewNotifyUI();
        if (data == null) {
            return;
        }
        data.setValue(new Pair<>(event, param1));
    }

    /**
     * Fires the start-menu signal with a null value, since the holder carries Void.
     */
    public void startWBMenu() {
        r02<Void> data = getAnnoNewStartWBMenu();
        if (data != null) {
            data.setValue(null);
        }

    }

    /**
     * Returns the live object, so changes made by callers affect what the join, leave and role
     * callbacks later compare against.
     */
    @NonNull
    public ZmAnnoUserData getAnnoUserData() {
        return mAnnoUserData;
    }

    /**
     * Returns the backing list itself; its contents are replaced on each onAsyncRespondDASUserList
     * call.
     */
    @NonNull
    public List<String> getDASUserIds() {
        return mDASUserIds;
    }

    /**
     * 请求协作者列表
     */
    public void asyncRequestDASUserList() {
        ZMLog.d(TAG, "requestList: ");
        // The permission check comes first, so without it neither the instance lookup nor the
        // request happens and no response callback can follow.
        if (!AnnoUtil.canViewCollaborators()) {
            return;
        }

        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }
        instance.getAnnoUIControllerMgr().asyncRequestDASUserList();
    }

    /**
     * Rebuilds the DAS id cache from the response and then relays the full response, error code
     * and request id included, to observers.
     */
    public void onAsyncRespondDASUserList(int error, List<AnnotationProtos.AnnoUserInfo> dasUserList, String reqId) {

        // Cleared before the null check, so a response with a null list leaves the cache empty
        // instead of stale; two users with ids a and b give [a, b].
        mDASUserIds.clear();
        if (dasUserList != null) {
            for (AnnotationProtos.AnnoUserInfo item : dasUserList) {
                mDASUserIds.add(item.getId());
            }
        }

        // The raw dasUserList, which may be null, goes into the event unchanged, so observers must
        // handle null even though the id cache does not.
        r02<AsyncRespondDASUserListEvent> data = mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncResponseDASUserList);
        if (data != null) {
            data.setValue(new AsyncRespondDASUserListEvent(error, dasUserList, reqId));
        }
    }

    /**
     * 查询人结果回调
     */
    public void onAsyncRespondQueryUsers(String reqId, List<AnnotationProtos.CloudWBContact> users) {
        // A null user list returns at once, keeping the previous contacts and sending no update.
        if (users == null) {
            return;
        }
        mContactList.clear();
        for (AnnotationProtos.CloudWBContact itemData : users) {
            // A null entry ends the whole method: contacts added so far stay in mContactList, and
            // observers are not told about this response.
            if (itemData == null) {
                return;
            }
            // Each contact is copied field by field into a ZmWhiteboardContactUser, so later
            // changes to the proto objects do not reach the list.
            mContactList.add(new ZmWhiteboardContactUser(itemData.getId(), itemData.getDisplayName(), itemData.getEmail(),
                    itemData.getMemberCount(), itemData.getType()));
        }

        r02<Pair<String, List<ZmWhiteboardContactUser>>> data = mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewOnAsyncResoonseQueryUsers);
        if (data != null) {
            // The request id lets observers match this result to the query they sent when several
            // may be in flight.
            data.setValue(new Pair<>(reqId, mContactList));
        }
    }

    /**
     * Passes the chosen users to the controller as they are; the outcome arrives later on the
     * AnnoNewOnAsyncResponseSharing holder.
     */
    public void requestShare(List<AnnotationProtos.CloudWBUser> data) {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }
        instance.getAnnoUIControllerMgr().asyncRequestSharing(data);
    }

    public void requestShareLink(int viewOption, int shareOption) {
        // The log labels viewOption as scope and shareOption as role; both values reach the
        // controller unchanged.
        ZMLog.d(TAG, "requestShareLink: scope=%s role=%s", viewOption, shareOption);
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }
        instance.getAnnoUIControllerMgr().asyncRequestShareLink(viewOption, shareOption);
    }

    /**
     * 用户头像请求结果回调
     */
    public void onAsyncRespondUserAvatar(int error, String userId, String avatarPath) {
        // The error, user id and path are not used; any avatar response only sends a refresh
        // signal, and only while the user data holds at least one user.
        if (!mAnnoUserData.hasUser()) {
            return;
        }

        r02<Boolean> data = mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewDcsAvatarChanged);
        if (data != null) {
            data.setValue(Boolean.TRUE);
        }
    }

    /**
     * Looks up the joined user by index through the controller, wraps it, and refreshes observers
     * only if the user data accepted the change.
     */
    public void onUserJoined(int index, int role) {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }
        AnnotationProtos.AnnoUserInfo user = instance.getAnnoUIControllerMgr().getDCSUser(index);
        if (user == null) {
            return;
        }
        ZmWhiteboardShareUserItem userItem = new ZmWhiteboardShareUserItem(user);
        // The role is passed beside the item rather than inside it, so the stored entry's role
        // comes from this argument.
        boolean success = mAnnoUserData.onUserJoined(userItem, role);
        if (success) {
            updateShareUserList();
        }
    }

    /**
     * Unlike onUserJoined, this needs no lookup by index: the user data removes by index and role
     * directly.
     */
    public void onUserLeft(int userIndex, int role) {
        if (ZmAnnotationMgr.getInstance() == null) {
            return;
        }
        // Both managers must exist before the user data is touched, even though neither is used
        // afterwards.
        if (AnnoUtil.getAnnoDataMgr() == null) {
            return;
        }
        boolean success = mAnnoUserData.onUserLeft(userIndex, role);
        if (success) {
            updateShareUserList();
        }

    }

    /**
     * Rebuilds the user's item from a fresh controller lookup so the user data can replace the
     * entry with current values.
     */
    public void onUserRoleChanged(int userIndex) {
        ZMLog.d(TAG, "onUserRoleChanged called with: userIndex = [" + userIndex + "]");
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }
        AnnotationProtos.AnnoUserInfo user = instance.getAnnoUIControllerMgr().getDCSUser(userIndex);
        if (user == null) {
            return;
        }
        ZmWhiteboardShareUserItem userItem = new ZmWhiteboardShareUserItem(user);
        boolean success = mAnnoUserData.onUserRoleChanged(userItem);
        if (success) {
            // A role change reuses the avatar-changed signal rather than the list-changed one, so
            // listeners on AnnoNewDcsAvatarChanged also redraw for role updates.
            r02<Boolean> data = mLiveDataImpl.getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType.AnnoNewDcsAvatarChanged);
            if (data != null) {
                data.setValue(Boolean.TRUE);
            }
        }
    }
}
