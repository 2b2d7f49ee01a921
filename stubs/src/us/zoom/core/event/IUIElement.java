// Stand-in for the meeting module's UI event plumbing (not available): a screen or sheet that
// posted event actions run against.
package us.zoom.core.event;

public interface IUIElement {
}
