// Stand-in for the meeting engine (native, not available): EmbeddedFileIntegrationUICallback, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class EmbeddedFileIntegrationUICallback {
    private static final EmbeddedFileIntegrationUICallback INSTANCE = new EmbeddedFileIntegrationUICallback();
    public static EmbeddedFileIntegrationUICallback getInstance() { return INSTANCE; }
}
