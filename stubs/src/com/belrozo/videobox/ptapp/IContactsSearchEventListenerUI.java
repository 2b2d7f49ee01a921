// Stand-in for the meeting engine (native, not available): IContactsSearchEventListenerUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class IContactsSearchEventListenerUI {
    private static final IContactsSearchEventListenerUI INSTANCE = new IContactsSearchEventListenerUI();
    public static IContactsSearchEventListenerUI getInstance() { return INSTANCE; }
}
