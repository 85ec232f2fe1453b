// Stand-in for the set-top box vendor's framework class (not in the Android SDK): the "ethernet"
// system service of the boxes. EthernetAdapterUtil only casts to it and reaches its methods
// (getDatabaseInterfaceName / getInterfaceName) by reflection, handling their absence.
package android.net.ethernet;

public class EthernetManager {
}
