// Stand-in for the meeting engine's annotation events (native, not available): NoteEvent, as the whiteboard streams carry it.
package com.belrozo.annotate.event;

public class NoteEvent {
}
