/*
 * Tracks the users on a shared whiteboard and derives capped display lists from them. These are
 * the full list mData, a visible list, phone and ZR avatar lists of up to 4, and a temp list of up
 * to 4 users other than the CDC user with a non-zero role. setAnnoUserInfoList rebuilds every list
 * from a full snapshot, while onUserJoined and onUserLeft update them one user at a time and keep
 * the overflow flags current. The getters return the live lists, so callers see later changes.
 */
package com.belrozo.annotate.data;

import android.content.Context;

import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.ZmAnnotateGlobalInst;
import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.protos.AnnotationProtos;
import com.belrozo.annotate.share.ZmWhiteboardShareUserItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.zoom.libtools.ZmBaseApplication;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.StringUtils;

public class ZmAnnoUserData {
    private static final String TAG = "ZmAnnoUserData";
    /**
     * Master user list. Every derived list holds the same item objects taken from it.
     */
    private final ArrayList<ZmWhiteboardShareUserItem> mData = new ArrayList<>();
    private final ArrayList<ZmWhiteboardShareUserItem> mVisibleData = new ArrayList<>();
    private final ArrayList<ZmWhiteboardShareUserItem> mAvatarViewData = new ArrayList<>();
    private final ArrayList<ZmWhiteboardShareUserItem> mZRAvatarViewData = new ArrayList<>();
    private final ArrayList<ZmWhiteboardShareUserItem> mTempAvatarData = new ArrayList<>();

    public static final int TAG_AVATAR_NUMBERS = 4;
    public static final int TAG_ZR_AVATAR_NUMBERS = 4;
    public static final int TAG_TOPBAR_PHONE_AVATAR_NUMBERS = 1;

    /**
     * The temp flag is set when a fifth qualifying user is met. The topbar flag is set when mData
     * outgrows the tablet or phone limit.
     */
    private boolean needShowTempUserExtrnalIcon = false;
    private boolean needShowTopbarUserExtrnalIcon = false;

    /**
     * real user count
     */
    private int mNumberOfRoasters;

    private static class ZmWhiteboardShareUserComparatorByIndex implements Comparator<ZmWhiteboardShareUserItem> {
        @Override
        public int compare(ZmWhiteboardShareUserItem lhs, ZmWhiteboardShareUserItem rhs) {
            // Orders by ascending user index, collapsing the long difference to -1, 0 or 1.
            long ret = lhs.getUserIndex() - rhs.getUserIndex();
            if (ret < 0) {
                return -1;
            } else if (ret == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    private final ZmWhiteboardShareUserComparatorByIndex mComparatorByIndex = new ZmWhiteboardShareUserComparatorByIndex();

    public void setAnnoUserInfoList(List<AnnotationProtos.AnnoUserInfo> pbDataList) {
        List<ZmWhiteboardShareUserItem> data = ZmWhiteboardShareUserItem.convertList(pbDataList);
        // The snapshot fully replaces mData in converted order, without sorting. The derived lists
        // are then rebuilt as prefixes of it, and the temp list is rescanned from scratch.
        mData.clear();
        mData.addAll(data);

        // keep show final topbar user list
        checkTopbarExternalIcon();

        // keep show final user list
        fillListByCount(mVisibleData, ZmAnnotateGlobalInst.getMaxShowUserCount());

        // keep show final avatar list
        fillListByCount(mAvatarViewData, Math.min(mData.size(), TAG_AVATAR_NUMBERS));

        // keep show final zr avatar list
        fillListByCount(mZRAvatarViewData, Math.min(mData.size(), TAG_ZR_AVATAR_NUMBERS));

        // keep show final temp user list
        checkTempUserWhenRefersh();
    }

    public void setAnnoUserNumberOfRoasters(int number) {
        mNumberOfRoasters = number;
    }

    public int getRealUserCount() {
        return mNumberOfRoasters;
    }

    /**
     * Copies the first targetSize entries of mData, or all of them when mData is shorter. For
     * example, 6 users with targetSize 4 copy users 0-3 through subList.
     */
    private void fillListByCount(List<ZmWhiteboardShareUserItem> target, int targetSize) {
        target.clear();
        // keep show final user list
        target.addAll((mData.size() <= targetSize ? mData :
                mData.subList(0, targetSize)));
    }

    /**
     * Returns false for a user already in mData (by equals), but the roster count is stored either
     * way. A new user is appended to each capped list only while that list is below its cap, then
     * all lists are re-sorted by user index. The temp list is sorted before the newcomer is
     * offered to it, so a qualifying newcomer sits last there until the next full refresh.
     */
    public boolean onUserJoined(ZmWhiteboardShareUserItem userItem, int numberOfRoasters) {
        mNumberOfRoasters = numberOfRoasters;
        if (mData.contains(userItem)) {
            return false;
        } else {
            mData.add(userItem);

            // refresh visible list
            if (mVisibleData.size() < ZmAnnotateGlobalInst.getMaxShowUserCount()) {
                mVisibleData.add(userItem);
            }

            // refresh avatar list
            if (mAvatarViewData.size() < TAG_AVATAR_NUMBERS) {
                mAvatarViewData.add(userItem);
            }

            // refresh zr avatar list
            if (mZRAvatarViewData.size() < TAG_ZR_AVATAR_NUMBERS) {
                mZRAvatarViewData.add(userItem);
            }

            // keep sort
            sort();

            // keep show final topbar user list
            checkTopbarExternalIcon();

            // refresh temp user list
            checkTempUserWhenJoin(userItem);
            return true;
        }
    }

    /**
     * Finds the first item with the given index by linear scan and returns false when none
     * matches, though the roster count is still updated. On removal, the topbar flag is rechecked
     * before the capped lists are topped up.
     */
    public boolean onUserLeft(int userIndex, int numberOfRoasters) {
        mNumberOfRoasters = numberOfRoasters;
        ZmWhiteboardShareUserItem userItem = null;
        for (int i = 0; i < mData.size(); i++) {
            ZmWhiteboardShareUserItem item = mData.get(i);
            if (item != null && userIndex == item.getUserIndex()) {
                userItem = item;
                break;
            }
        }
        if (userItem != null) {
            if (mData.remove(userItem)) {
                // keep show final topbar user list
                checkTopbarExternalIcon();
                removeLeftUser(userItem);
                return true;
            }
        }
        return false;
    }

    public boolean onUserRoleChanged(ZmWhiteboardShareUserItem userItem) {
        // indexOf relies on the item's equals. The stored object is updated in place, so the
        // derived lists sharing it see the new info.
        int index = mData.indexOf(userItem);
        if (index != -1) {
            mData.get(index).updateInfo(userItem);
            return true;
        }
        return false;
    }

    /**
     * Empties all five lists; the overflow flags and the roster count keep their values.
     */
    public void clear() {
        mData.clear();
        mVisibleData.clear();
        mAvatarViewData.clear();
        mTempAvatarData.clear();
        mZRAvatarViewData.clear();
    }

    public ArrayList<ZmWhiteboardShareUserItem> getDCSUserAvatarViewList() {
        return mAvatarViewData;
    }

    public ArrayList<ZmWhiteboardShareUserItem> getZRDCSUserAvatarViewList() {
        return mZRAvatarViewData;
    }

    public ArrayList<ZmWhiteboardShareUserItem> getTempAvatarViewList() {
        return mTempAvatarData;
    }

    public ArrayList<ZmWhiteboardShareUserItem> getShowDCSUserList() {
        return mVisibleData;
    }

    /**
     * Reads the avatar list rather than mData. After setAnnoUserInfoList that list holds min(size,
     * 4) users, so it is empty when mData is.
     */
    public boolean hasUser() {
        return !mAvatarViewData.isEmpty();
    }

    private void sort() {
        if (!CollectionUtils.a(mData)) {
            Collections.sort(mData, mComparatorByIndex);
        }

        if (!CollectionUtils.a(mVisibleData)) {
            Collections.sort(mVisibleData, mComparatorByIndex);
        }

        if (!CollectionUtils.a(mAvatarViewData)) {
            Collections.sort(mAvatarViewData, mComparatorByIndex);
        }

        if (!CollectionUtils.a(mZRAvatarViewData)) {
            Collections.sort(mZRAvatarViewData, mComparatorByIndex);
        }

        if (!CollectionUtils.a(mTempAvatarData)) {
            Collections.sort(mTempAvatarData, mComparatorByIndex);
        }
    }

    /**
     * Each capped list that held the user is topped up with the first entry of mData it lacks.
     * For example, avatars A,B,C,D with mData A,B,C,D,E: B leaves, the avatars shrink to 3 and
     * mData[3]=E is appended.
     */
    public void removeLeftUser(ZmWhiteboardShareUserItem item) {
        // refresh visible list
        if (mVisibleData.remove(item)) {
            fillListLast(mVisibleData);
        }

        // refresh avatar list
        if (mAvatarViewData.remove(item)) {
            fillListLast(mAvatarViewData);
        }

        // refresh zr avatar list
        if (mZRAvatarViewData.remove(item)) {
            fillListLast(mZRAvatarViewData);
        }

        // refresh temp user list
        checkTempUserWhenRefersh();
    }

    public boolean isNeedShowTempUserExtrnalIcon() {
        return needShowTempUserExtrnalIcon;
    }

    /**
     * Rebuilds the temp list by scanning mData in order. With no annotation instance it returns
     * early and leaves the old list and flag. For example, a CDC user plus 6 others with non-zero
     * roles fills 4 entries, and the fifth qualifying user sets the flag and ends the scan.
     */
    private void checkTempUserWhenRefersh() {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }

        AnnotationProtos.UserInfoAndPrivilege cdcUser =
                instance.getAnnoUIControllerMgr().getCDCUser();

        // refresh temp user list
        mTempAvatarData.clear();
        needShowTempUserExtrnalIcon = false;
        for (int i = 0; i < mData.size(); i++) {
            if (addSingleItemToTempUserAndCheckIcon(mData.get(i), cdcUser)) {
                return;
            }
        }
    }

    private boolean addSingleItemToTempUserAndCheckIcon(ZmWhiteboardShareUserItem item,
                                                        AnnotationProtos.UserInfoAndPrivilege cdcUser) {
        int tempCount = mTempAvatarData.size();
        // The cap check runs only for qualifying items, so users that don't qualify never set the
        // flag.
        if (isValidData(cdcUser, item)) {
            // if 4 are already shown, set flag
            if (tempCount >= TAG_AVATAR_NUMBERS) {
                needShowTempUserExtrnalIcon = true;
                return true;
            }
            mTempAvatarData.add(item);
        }
        return false;
    }

    private void checkTempUserWhenJoin(ZmWhiteboardShareUserItem item) {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }

        AnnotationProtos.UserInfoAndPrivilege cdcUser =
                instance.getAnnoUIControllerMgr().getCDCUser();
        // Offers at most one user; unlike the refresh, it neither clears the list nor resets the
        // flag.
        addSingleItemToTempUserAndCheckIcon(item, cdcUser);
    }

    /**
     * Role of the first temp user, falling back to 4 when no user qualifies.
     */
    public int getTempRole() {
        if (mTempAvatarData.isEmpty()) {
            return 4;
        }
        return mTempAvatarData.get(0).getRole();
    }

    public boolean isNeedShowTopbarUserExtrnalIcon() {
        return needShowTopbarUserExtrnalIcon;
    }

    private void checkTopbarExternalIcon() {
        Context context = ZmBaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        // The limit is 4 users on a tablet and 1 on a phone, so a phone with 2 users sets the
        // flag. With no app context, the flag keeps its previous value.
        needShowTopbarUserExtrnalIcon =
                mData.size() > (AnnoUtil.isTablet(context) ? 4 : 1);
    }

    private boolean isValidData(AnnotationProtos.UserInfoAndPrivilege cdcUser, ZmWhiteboardShareUserItem userItem) {
        // A user qualifies only if it is not the CDC user and its role is non-zero. With no CDC
        // user, nobody qualifies.
        if (cdcUser != null) {
            if (StringUtils.isSameString(cdcUser.getUserId(), userItem.getUserId())) {
                return false;
            }
            return userItem.getRole() != 0;
        } else {
            return false;
        }
    }


    private void fillListLast(List<ZmWhiteboardShareUserItem> list) {
        // Walks mData in order and appends the first entry the list lacks. If the list already
        // holds every user, nothing changes.
        for (ZmWhiteboardShareUserItem item : mData) {
            if (!list.contains(item)) {
                list.add(item);
                return;
            }
        }
    }

}
