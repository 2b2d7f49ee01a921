// Stand-in for the meeting engine's annotation events (native, not available): AsyncRespondUserAvatarEvent, as the whiteboard streams carry it.
package com.belrozo.annotate.event;

public class AsyncRespondUserAvatarEvent {
}
