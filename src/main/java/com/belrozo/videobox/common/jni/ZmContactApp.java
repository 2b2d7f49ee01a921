/*
 * Java facade over a native contacts component. Once the base app is initialized, it hands out
 * wrapper objects built around native handles and reads contact-related strings and flags from
 * native code. Every getter returns null or false before initialization, and the handle getters
 * also return null when native code reports a zero handle.
 */
package com.belrozo.videobox.common.jni;

import com.belrozo.videobox.ptapp.ABContactsHelper;
import com.belrozo.videobox.ptapp.ContactsSearchMgr;
import com.belrozo.videobox.ptapp.IContactsSearchEventListenerUI;
import com.belrozo.videobox.ptapp.PTBuddyHelper;

import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ZmBaseApp;

public class ZmContactApp extends ZmBaseApp {
    private static final String  TAG = "ZmContactApp";
    
    public ZmContactApp() {
    }

    @Override
    public void initialize() {
        // Repeated calls return early, so the search listener is registered only once per
        // initialization.
        if (isInitialized()) return;
        super.initialize();
        
        // This must follow super.initialize, because getContactsSearchMgr returns null while the
        // app is not initialized.
        ContactsSearchMgr mgr = getContactsSearchMgr();
        if (mgr != null) {
            mgr.setListener(IContactsSearchEventListenerUI.getInstance());
        }
    }
    
    public ABContactsHelper getABContactsHelper() {
        if (!isInitialized()) return null;

        // A new wrapper is built around the handle on each call. A zero handle means no helper and
        // gives null.
        long nativeHandle = getABContactsHelperHandle();
        if (nativeHandle != 0) {
            return new ABContactsHelper(nativeHandle);
        }
        return null;
    }
    
    public PTBuddyHelper getBuddyHelper() {
        if (!isInitialized()) return null;

        long nativeHandle = getBuddyHelperHandle();
        if (nativeHandle != 0) {
            return new PTBuddyHelper(nativeHandle);
        }
        return null;
    }
    

    public ContactsSearchMgr getContactsSearchMgr() {
        if (!isInitialized()) return null;

        long nativeHandle = getContactsSearchMgrImpl();
        if (nativeHandle == 0)
            return null;
        return new ContactsSearchMgr(nativeHandle);
    }
    
    public String getMarketplaceURL() {
        if (!isInitialized()) return null;

        return getMarketplaceURLImpl();
    }
    
    public String getRegisteredPhoneNumber() {
        // Gets the initialization check through getABContactsHelper, so it returns null before
        // initialization or when no contacts helper handle exists.
        ABContactsHelper helper = getABContactsHelper();
        if (helper != null) {
            return helper.getVerifiedPhoneNumber();
        }
        return null;
    }
   
    public String getZoomInvitationEmailBody() {
        if (!isInitialized()) return null;

        return getZoomInvitationEmailBodyImpl();
    }
    
    public String getZoomInvitationEmailSubject() {
        if (!isInitialized()) return null;

        return getZoomInvitationEmailSubjectImpl();
    }
    
    /**
     * Company contacts means the contacts who are the same company as you.
     */
    public boolean isKeepCompanyContacts() {
        if (!isInitialized()) return false;

        return isKeepCompanyContactsImpl();
    }
    
    public boolean isPhoneNumberRegistered() {
        String phoneNumber = getRegisteredPhoneNumber();
        // The result negates StringUtils.isEmpty on that number, which is null whenever the
        // contacts helper is unavailable.
        return !StringUtils.isEmpty(phoneNumber);
    }
    
    /**
     * check whether user group sync is on
     */
    public boolean isSyncUserGroupON() {
        if (!isInitialized()) return false;

        return isSyncUserGroupONImpl();
    }
    
    @Override
    protected String getTag() {
        return TAG;
    }
    
    /**
     * The callers above treat a 0 handle from these native methods as an absent object.
     */
    private native long getABContactsHelperHandle();
    private native long getBuddyHelperHandle();
    private native long getContactsSearchMgrImpl();
    private native String getMarketplaceURLImpl();
    private native String getZoomInvitationEmailBodyImpl();
    private native String getZoomInvitationEmailSubjectImpl();
    private native boolean isKeepCompanyContactsImpl();
    private native boolean isSyncUserGroupONImpl();
}
