/*
 * Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): a vendor of the local notice, read
 * from assets/didomi_config.json. Java, because the SDK's callers read it both as Kotlin properties and as getters.
 */
package io.didomi.sdk;

import io.didomi.sdk.models.DeviceStorageDisclosures;
import java.util.List;

public final class Vendor {
    private final String id;
    private final String name;
    private final List<String> purposeIds;
    private final List<String> legIntPurposeIds;
    private final List<String> essentialPurposeIds;
    private final Long cookieMaxAgeSeconds;
    private final boolean usesNonCookieAccess;
    private final String privacyPolicyUrl;
    private final String deviceStorageDisclosureUrl;
    private final DeviceStorageDisclosures deviceStorageDisclosures;
    private final boolean iabVendor;

    public Vendor(String id, String name, List<String> purposeIds, List<String> legIntPurposeIds,
                  List<String> essentialPurposeIds, Long cookieMaxAgeSeconds, boolean usesNonCookieAccess,
                  String privacyPolicyUrl, String deviceStorageDisclosureUrl,
                  DeviceStorageDisclosures deviceStorageDisclosures, boolean iabVendor) {
        this.id = id;
        this.name = name;
        this.purposeIds = purposeIds;
        this.legIntPurposeIds = legIntPurposeIds;
        this.essentialPurposeIds = essentialPurposeIds;
        this.cookieMaxAgeSeconds = cookieMaxAgeSeconds;
        this.usesNonCookieAccess = usesNonCookieAccess;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.deviceStorageDisclosureUrl = deviceStorageDisclosureUrl;
        this.deviceStorageDisclosures = deviceStorageDisclosures;
        this.iabVendor = iabVendor;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public List<String> getPurposeIds() { return purposeIds; }

    public List<String> getLegIntPurposeIds() { return legIntPurposeIds; }

    public List<String> getEssentialPurposeIds() { return essentialPurposeIds; }

    public Long getCookieMaxAgeSeconds() { return cookieMaxAgeSeconds; }

    public boolean getUsesNonCookieAccess() { return usesNonCookieAccess; }

    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }

    public String getDeviceStorageDisclosureUrl() { return deviceStorageDisclosureUrl; }

    public DeviceStorageDisclosures getDeviceStorageDisclosures() { return deviceStorageDisclosures; }

    /** The data file carries the disclosures; only a vendor that points elsewhere for them has them incomplete. */
    public boolean isDeviceStorageDisclosureComplete() { return deviceStorageDisclosures != null || deviceStorageDisclosureUrl == null; }

    public boolean isIABVendor() { return iabVendor; }

    @Override
    public boolean equals(Object other) { return other instanceof Vendor && ((Vendor) other).id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }
}
