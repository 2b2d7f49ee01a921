// Stand-in for the meeting engine (native, not available): EncryptDataIdentityItem, with only the members the meeting UI calls.
package us.zoom.proguard;

public class EncryptDataIdentityItem extends EncryptDataItem {
    public String name;
    public String getName() { return name; }
}
