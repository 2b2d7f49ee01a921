// Stand-in for the meeting engine's encrypted-data identity (native, not available): a device or
// account that holds the user's encrypted data, by name.
package us.zoom.proguard;

public class EncryptDataIdentityItem extends EncryptDataItem {
    public String name;

    public EncryptDataIdentityItem(String name) { this.name = name; }

    public String getName() { return name; }
}
