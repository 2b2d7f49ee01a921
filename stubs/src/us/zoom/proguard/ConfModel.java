// Stand-in for the meeting module's conference models (not available): the base of the models a
// conference view model holds, one per kind, looked up by class name.
package us.zoom.proguard;

public abstract class ConfModel {
}
