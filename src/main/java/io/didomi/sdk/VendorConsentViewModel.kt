/*
 * Backs the partner (vendor) screens of a consent preferences UI. It builds the list rows, the
 * bulk "all partners" row and the localized labels, and turns toggle changes into updates on
 * UserChoicesInfoProvider plus events sent to EventsRepository. Vendor lists, configuration flags
 * and derived booleans are computed lazily on first use and then kept. The selected vendor and its
 * toggle states live in LiveData that the screens observe. A typical flow is getVendorItems to
 * render the list, selectVendor to open a vendor's detail with its stored states, then one of the
 * apply methods when a toggle changes, with texts coming from the inner VendorConsentTexts.
 */
package io.didomi.sdk

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent
import io.didomi.sdk.models.DeviceStorageDisclosures
import io.didomi.sdk.view.mobile.DidomiToggle
import javax.inject.Inject
import javax.inject.Singleton

/**
 * With singleton scope there is one instance per injector graph, so every lazily cached value
 * below is computed at most once for it, and later changes to the vendor list or configuration are
 * not seen by those values.
 */
@Singleton
open class VendorConsentViewModel @Inject constructor(
    private val apiEventsRepository: ApiEventsRepository,
    private val configurationRepository: ConfigurationRepository,
    private val eventsRepository: EventsRepository,
    private val languagesHelper: LanguagesHelper,
    private val themeProvider: ThemeProvider,
    private val userChoicesInfoProvider: UserChoicesInfoProvider,
    private val vendorRepository: VendorRepository,
    private val logoProvider: LogoProvider
) : ViewModel() {

    /**
     * Read on first use only; isIabVendor requires this flag together with each vendor's own IAB
     * marker.
     */
    private val iabEnabled = lazy {
        BooleanHelper.isTrue(configurationRepository.getAppConfiguration().getApp().getVendorsConfig().getIabEnabled())
    }

    private var vendorTexts = VendorConsentTexts()

    private val sortedVendors = lazy {
        // Works on a copy of the repository's vendors ordered by name ignoring case, so "alpha"
        // sorts before "Beta"; this order drives list positions and the index stored in each row.
        vendorRepository.getVendors().toList().sortedWith(Comparator { vendor1, vendor2 ->
            vendor1.getName().compareTo(vendor2.getName(), ignoreCase = true)
        })
    }

    private val bulkActionAvailable = lazy {
        // The bulk row needs more than one vendor and at least one of them with consent or
        // legitimate-interest purposes; for example two vendors with no purposes, or a single
        // vendor with purposes, give false.
        vendorRepository.getVendors().any { hasAnyPurposes(it) } && vendorRepository.getVendors().size > 1
    }

    private val consentFlagEnabled = lazy { ConfigurationFlags.isConsentFlagEnabled(configurationRepository) }

    // True when there are vendors and each one is essential or only has active purposes
    private val allVendorsConfigured = lazy {
        val vendorList = getSortedVendors()
        // An empty vendor list yields false, and areAllPurposesActive is true for a vendor with no
        // consent purposes, so a vendor with only legitimate-interest purposes counts as
        // configured.
        vendorList.isNotEmpty() && vendorList.all { VendorExtensions.isEssential(it) || areAllPurposesActive(it) }
    }

    /**
     * Selection state observed by the detail screen; the setters here use LiveData.setValue, so
     * they must run on the main thread, while saveVendorAsync posts from a worker thread.
     */
    private val selectedVendor = MutableLiveData<Vendor>()
    private val selectedVendorConsentState = MutableLiveData<DidomiToggle.State>()
    private val selectedVendorLegIntState = MutableLiveData<DidomiToggle.State>()
    private val selectedVendorDisclosureComplete = MutableLiveData<Boolean>()

    private val tcfEnabled = lazy { configurationRepository.getAppConfiguration().getApp().getTcfEnabled() }

    /**
     * Raised by selectVendor while it pushes the stored toggle states into the LiveData, so
     * observers reading isSelectionInProgress during those updates see true.
     */
    private var selectionInProgress: Boolean = false

    private fun isIabEnabled() = iabEnabled.value

    private fun getPurposeById(purposeId: String) = vendorRepository.getPurpose(purposeId)

    private fun getTargetNamePlaceholders(): Map<String, String> =
        mapOf("{targetName}" to (selectedVendor.value?.getName() ?: ""))

    private fun areAllVendorsConfigured() = allVendorsConfigured.value

    fun notifyPreferencesShown() {
        apiEventsRepository.onPreferencesShown()
    }

    fun notifyPreferencesHidden() {
        apiEventsRepository.onPreferencesHidden()
    }

    fun refreshTexts() {
        // Every VendorConsentTexts label is cached in a lazy, so building a new instance is how
        // stale strings are dropped once the inherited isOutdated check reports them out of date.
        if (vendorTexts.isOutdated()) {
            vendorTexts = VendorConsentTexts()
        }
    }

    fun getBackToPurposesAccessibility(): AccessibilityInfo {
        return AccessibilityInfo(
            languagesHelper.getText("close"),
            languagesHelper.getText("go_back_to_purposes_list")
        )
    }

    fun getBackToPartnersAccessibility(): AccessibilityInfo {
        return AccessibilityInfo(
            languagesHelper.getText("close"),
            languagesHelper.getText("go_back_to_partners_list")
        )
    }

    fun getPrivacyPolicyLinkText(): String {
        return vendorTexts.getPrivacyPolicyLinkLabel()
    }

    fun getUnderlinedTitle(): SpannableString {
        return SpannableString(vendorTexts.getTransparencyButtonTitle()).apply {
            // The underline covers the whole text, from index 0 to its length.
            setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun getIabLinkText(): String {
        return vendorTexts.getIabTcfWebsiteLabel()
    }

    fun getDeviceStorageDisclosureText(vendor: Vendor): Spanned {
        // A vendor without a disclosure URL gets an empty string as the link target.
        return StringHelper.formatWithLink(vendorTexts.getDeviceStorageLinkLabel(), vendor.getDeviceStorageDisclosureUrl() ?: "")
    }

    fun getVendorPurposesText(vendor: Vendor): String {
        return NamesFormatter.Companion.format(vendorRepository.getPurposesForVendor(vendor))
    }

    fun getLogoProvider(): LogoProvider {
        return logoProvider
    }

    fun getIabPolicyUrl(): String {
        return "https://iabeurope.eu/tcf-2-0/"
    }

    fun getSelectedVendor(): MutableLiveData<Vendor> {
        return selectedVendor
    }

    /**
     * Accessibility info of the consent button for the selected vendor
     */
    fun getConsentActionButton(): AccessibilityInfo {
        // A null state is treated as UNKNOWN, and the state's ordinal indexes both three-entry
        // label lists, so their order must match the order of DidomiToggle.State's constants.
        return (
            selectedVendorConsentState.value
                ?: DidomiToggle.State.UNKNOWN
            ).let {
            AccessibilityInfo(
                vendorTexts.getDataProcessingConsentLabel(),
                vendorTexts.getConsentActionLabels()[it.ordinal],
                vendorTexts.getConsentStateLabels()[it.ordinal]
            )
        }
    }

    fun getSelectedVendorConsentState(): MutableLiveData<DidomiToggle.State> {
        return selectedVendorConsentState
    }

    /**
     * Accessibility info of the legitimate interest button for the selected vendor
     */
    fun getLegIntActionButton(): AccessibilityInfo {
        // With no value yet, legitimate interest is shown as ENABLED, matching the default that
        // selectVendor applies to vendors not in the disabled set.
        val displayState = selectedVendorLegIntState.value
            ?: DidomiToggle.State.ENABLED

        // Only ENABLED keeps its own action label; DISABLED and UNKNOWN both read the UNKNOWN
        // entry of the action list, while the state label below still uses the real display state.
        val descriptionState =
            if (displayState == DidomiToggle.State.ENABLED) displayState
            else DidomiToggle.State.UNKNOWN

        return AccessibilityInfo(
            vendorTexts.getDataProcessingLegIntLabel(),
            vendorTexts.getLegIntActionLabels()[descriptionState.ordinal],
            vendorTexts.getConsentStateLabels()[displayState.ordinal]
        )
    }

    fun getSelectedVendorLegIntState(): MutableLiveData<DidomiToggle.State> {
        return selectedVendorLegIntState
    }

    fun updateSelectedVendor(vendor: Vendor) {
        selectedVendor.value = vendor
        // Records whether the vendor's disclosure data is already complete; saveVendorAsync later
        // posts true after loading disclosures.
        selectedVendorDisclosureComplete.value = vendor.isDeviceStorageDisclosureComplete()
    }

    fun isTcfEnabled(): Boolean {
        return tcfEnabled.value
    }

    fun getTexts(): VendorConsentTexts {
        return vendorTexts
    }

    fun getBulkVendorItem(): VendorItem.Bulk? {
        return if (isBulkActionAvailable()) {
            // The title goes into exactly one of two constructor slots, depending on whether the
            // device runs API level 30 or above; the other slot gets null.
            val apiLevel30OrAbove = Build.VERSION.SDK_INT >= 30
            // The row is interactive only while not every vendor is essential or fully active, and
            // its toggle state is recomputed from the stored user choices on every call.
            VendorItem.Bulk(
                vendorTexts.getAllPartnersTitle(),
                if (apiLevel30OrAbove) vendorTexts.getAllPartnersTitle() else null,
                vendorTexts.getAllPartnersActions(),
                vendorTexts.getConsentStateLabels(),
                if (apiLevel30OrAbove) null else vendorTexts.getAllPartnersTitle(),
                !areAllVendorsConfigured(),
                getAllVendorsConsentState()
            )
        } else null
    }

    fun isSelectedVendorDisclosureComplete(): Boolean {
        // A null value, before any vendor is selected, reads as false.
        return selectedVendorDisclosureComplete.value == true
    }

    val isSelectionInProgress: Boolean
        get() = selectionInProgress

    fun getSelectedVendorDisclosureComplete(): MutableLiveData<Boolean> {
        return selectedVendorDisclosureComplete
    }

    private fun isConsentDisabled(vendor: Vendor): Boolean {
        // A vendor counts as disabled unless it has consent purposes it was not refused, or
        // legitimate-interest purposes it was not objected to. A vendor with no purposes at all is
        // therefore disabled, as is one with consent purposes in the disabled consent set and no
        // legitimate-interest purposes.
        return !((!userChoicesInfoProvider.getDisabledConsentVendors().contains(vendor) && hasConsentPurposes(vendor)) ||
            (!userChoicesInfoProvider.getDisabledLegIntVendors().contains(vendor) && hasLegIntPurposes(vendor)))
    }

    private fun isConsentEnabled(vendor: Vendor): Boolean {
        // Enabled when consent is granted or not needed and legitimate interest is not refused, or
        // when every vendor is configured and legitimate interest is not refused. A vendor with no
        // purposes passes the first branch, so it is both enabled and disabled; callers check
        // enabled first and report ENABLED.
        return (
            (userChoicesInfoProvider.getEnabledConsentVendors().contains(vendor) || !hasConsentPurposes(vendor)) &&
                !(userChoicesInfoProvider.getDisabledLegIntVendors().contains(vendor) && hasLegIntPurposes(vendor))
            ) ||
            (areAllVendorsConfigured() &&
                !(userChoicesInfoProvider.getDisabledLegIntVendors().contains(vendor) && hasLegIntPurposes(vendor)))
    }

    private fun getVendorNameText(context: Context, vendor: Vendor): String {
        return if (isIabVendor(vendor)) {
            val iabIndicator: CharSequence = context.resources.getString(R.string.didomi_iab_tag)
            // Plain-text variant of the name: the IAB tag is appended after a comma, with no
            // styling.
            String.format("%s, %s", vendor.getName(), iabIndicator)
        } else {
            vendor.getName()
        }
    }

    fun hasPurposes(vendor: Vendor): Boolean {
        // Looks at the vendor's features from the repository, not at its purpose ids.
        return vendorRepository.getFeaturesForVendor(vendor).isNotEmpty()
    }

    fun hasEssentialPurposes(vendor: Vendor): Boolean {
        return vendor.getEssentialPurposeIds().isNotEmpty()
    }

    fun getVendorDisplayName(context: Context, vendor: Vendor): CharSequence {
        return if (isIabVendor(vendor)) {
            val iabIndicator: CharSequence = context.resources.getString(R.string.didomi_iab_tag)
            // Two tabs separate the name from the tag; the tag is the tail of the string, so its
            // start is the total length minus the tag length.
            val vendorName: CharSequence = String.format("%s \t\t %s", vendor.getName(), iabIndicator)
            val spannableString: Spannable = SpannableString(vendorName)
            val indicatorStartSpannable = spannableString.length - iabIndicator.length

            // set text color
            val color = themeProvider.getThemeColor()
            // EXCLUSIVE_INCLUSIVE lets text appended at the end pick up the colour and the bold
            // style as well.
            spannableString.setSpan(
                ForegroundColorSpan(color),
                indicatorStartSpannable,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            // set text bold
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                indicatorStartSpannable,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            spannableString
        } else {
            vendor.getName()
        }
    }

    fun areAllVendorsEnabled(): Boolean {
        // Over an empty vendor list both this and areAllVendorsDisabled return true, and
        // getAllVendorsConsentState then reports ENABLED because it checks enabled first.
        return getSortedVendors().all { isConsentEnabled(it) }
    }

    fun areAllVendorsDisabled(): Boolean {
        return getSortedVendors().all { isConsentDisabled(it) }
    }

    fun getAllVendorsConsentState(): DidomiToggle.State {
        return when {
            areAllVendorsEnabled() -> {
                DidomiToggle.State.ENABLED
            }
            areAllVendorsDisabled() -> {
                DidomiToggle.State.DISABLED
            }
            else -> {
                DidomiToggle.State.UNKNOWN
            }
        }
    }

    fun getVendorPurposesLabel(vendor: Vendor): String {
        // Joins the names of the vendor's features, as listed by the repository.
        return NamesFormatter.Companion.format(vendorRepository.getFeaturesForVendor(vendor))
    }

    fun getVendorPurposes(vendor: Vendor): Array<String?>? {
        val purposes = getPurposesList(vendor)

        // Purpose ids the repository cannot resolve are dropped by getPurposesList, so a vendor
        // whose ids are all unknown also returns null.
        if (purposes.isEmpty()) {
            return null
        }

        // Returns a pair as an array: the consent section title at index 0 and the formatted
        // purpose names at index 1.
        return arrayOf<String?>(
            vendorTexts.getDataProcessingConsentLabel(),
            NamesFormatter.Companion.format(purposes)
        )
    }

    fun getPurposesList(vendor: Vendor): List<Purpose> {
        val purposes = mutableListOf<Purpose>()

        // Keeps the vendor's id order and silently skips ids without a matching purpose.
        for (purposeId in vendor.getPurposeIds()) {
            val purpose = getPurposeById(purposeId)
            if (purpose != null) {
                purposes.add(purpose)
            }
        }

        return purposes
    }

    fun getVendorStorageDescription(vendor: Vendor): String? {
        val remplacements =
            linkedMapOf(
                "{vendorName}" to vendor.getName()
            )

        // Null, positive and non-positive ages pick three different texts; the non-cookie storage
        // sentence is appended to whichever text is built.
        val maxAgeSeconds: Long? = vendor.getCookieMaxAgeSeconds()
        val otherMeans: String? =
            if (vendor.getUsesNonCookieAccess()) {
                languagesHelper.getTranslation("other_means_of_storage")
            } else null

        var vendorStorageDescription: String
        // Without a cookie age only the other-means sentence is returned, and it is null when the
        // vendor does not use non-cookie access.
        if (maxAgeSeconds == null) {
            return otherMeans
        } else if (maxAgeSeconds > 0L) {
            // Use localized human-readable value

            remplacements.put(
                "{humanizedStorageDuration}",
                DurationFormatter.Companion.humanize(languagesHelper, maxAgeSeconds.toLong())
            )

            // For example, 3600 seconds is humanized into the {humanizedStorageDuration}
            // placeholder, and a period is added at the end.
            vendorStorageDescription = languagesHelper.getTranslation(
                "vendor_storage_duration",
                TextTransformation.NONE,
                remplacements
            )
                .plus('.')
        } else {
            // An age of 0 or below is described as lasting for the browsing session, with no
            // period added.
            vendorStorageDescription = languagesHelper.getTranslation(
                "browsing_session_storage_duration",
                TextTransformation.NONE,
                remplacements
            )
        }

        if (otherMeans != null) {
            // The two sentences are joined with a single space.
            vendorStorageDescription = String.format("%s %s", vendorStorageDescription, otherMeans)
        }

        return vendorStorageDescription
    }

    fun getVendorLegIntPurposes(vendor: Vendor): List<Purpose> {
        val legIntPurposes = mutableListOf<Purpose>()
        // Same resolution as getPurposesList, applied to the legitimate-interest ids.
        for (purposeId in vendor.getLegIntPurposeIds()) {
            val purpose = getPurposeById(purposeId)
            if (purpose != null) {
                legIntPurposes.add(purpose)
            }
        }
        return legIntPurposes
    }

    fun getVendorDisclaimer(vendor: Vendor): String {
        // IAB and non-IAB vendors get different disclaimer texts; isIabVendor also requires IAB
        // support in the configuration.
        val resourceId: String =
            if (isIabVendor(vendor)) "iab_vendor_disclaimer"
            else "non_iab_vendor_disclaimer"

        return languagesHelper.getText(
            resourceId,
            replacements = mapOf("{name}" to vendor.getName())
        )
    }

    fun getPrivacyPolicyButtonTitle(vendor: Vendor): SpannableString {
        val text = languagesHelper.getText(
            "vendor_privacy_policy_button_title",
            replacements = mapOf("{vendorName}" to vendor.getName())
        )

        return SpannableString(text).apply {
            setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun getPrivacyPolicyUrl(vendor: Vendor): String? {
        return vendor.getPrivacyPolicyUrl()
    }

    /**
     * Get the current consent state for this vendor.
     *
     * @param vendor The vendor to check the state of.
     * @return A DidomiToggle.State value.
     */
    fun getVendorConsentState(vendor: Vendor): DidomiToggle.State {
        return when {
            // Enabled is checked first, so a vendor that passes both checks, such as one with no
            // purposes, is ENABLED; UNKNOWN is reached only when neither check holds.
            isConsentEnabled(vendor) -> {
                DidomiToggle.State.ENABLED
            }
            isConsentDisabled(vendor) -> {
                DidomiToggle.State.DISABLED
            }
            else -> {
                DidomiToggle.State.UNKNOWN
            }
        }
    }

    /**
     * Whether the vendor is an IAB vendor.
     *
     * @param vendor The vendor.
     * @return True if IAB is enabled and this vendor is an IAB vendor, false otherwise.
     */
    fun isIabVendor(vendor: Vendor): Boolean {
        return isIabEnabled() && vendor.isIABVendor()
    }

    fun selectVendor(selectedVendor: Vendor) {
        selectionInProgress = true
        // Legitimate interest defaults to ENABLED unless the vendor is in the disabled set,
        // whether or not it has legitimate-interest purposes.
        val legIntState =
            if (userChoicesInfoProvider.getDisabledLegIntVendors().contains(selectedVendor)) {
                DidomiToggle.State.DISABLED
            } else {
                DidomiToggle.State.ENABLED
            }
        setSelectedVendorLegIntState(legIntState)
        val consentState =
            when {
                // Disabled is checked before enabled, so a vendor present in both consent sets
                // shows DISABLED; one in neither set shows UNKNOWN.
                userChoicesInfoProvider.getDisabledConsentVendors().contains(selectedVendor) -> {
                    DidomiToggle.State.DISABLED
                }
                userChoicesInfoProvider.getEnabledConsentVendors().contains(selectedVendor) -> {
                    DidomiToggle.State.ENABLED
                }
                else -> {
                    DidomiToggle.State.UNKNOWN
                }
            }
        setSelectedVendorConsentState(consentState)

        selectionInProgress = false
    }

    fun saveVendorAsync(vendor: Vendor) {
        // Loading runs off the main thread, so the completion flag is set with postValue, which
        // LiveData accepts from any thread; the flag is posted only after the load call returns.
        ThreadHelper.Companion.execute {
            configurationRepository.loadDeviceStorageDisclosures(vendor)
            selectedVendorDisclosureComplete.postValue(true)
        }
    }

    fun isBulkActionAvailable() = bulkActionAvailable.value

    fun hasExternalDisclosureUrl(vendor: Vendor): Boolean {
        // The URL must both be valid and not be internal for the external link to be offered.
        return StringHelper.isValidUrl(vendor.getDeviceStorageDisclosureUrl()) &&
            !StringHelper.isInternalUrl(vendor.getDeviceStorageDisclosureUrl())
    }

    fun hasDeviceStorageDisclosures(vendor: Vendor): Boolean {
        val disclosures: DeviceStorageDisclosures? = vendor.getDeviceStorageDisclosures()
        // A null disclosures object and a null or empty list all count as having no disclosures.
        return disclosures != null && disclosures.getDisclosuresList()?.isNotEmpty() == true
    }

    fun hasConsentPurposes(vendor: Vendor): Boolean = vendor.getPurposeIds().isNotEmpty()

    fun hasLegIntPurposes(vendor: Vendor): Boolean = vendor.getLegIntPurposeIds().isNotEmpty()

    /**
     * Whether the vendor has any purposes (consent or leg int)
     */
    fun hasAnyPurposes(vendor: Vendor): Boolean = hasConsentPurposes(vendor) || hasLegIntPurposes(vendor)

    private fun enableVendorConsent(vendor: Vendor) {
        userChoicesInfoProvider.enableConsentForVendor(vendor)
    }

    /**
     * Rows come out in a fixed order: one header, then the bulk row when available, then one entry
     * per vendor in sorted order.
     */
    fun getVendorItems(context: Context): List<VendorItem> {
        val items = mutableListOf<VendorItem>()
        val headerVendorItem = VendorItem.Header(
            vendorTexts.getSelectPartnersLabel(),
            vendorTexts.getPurposesSpanned(),
            vendorTexts.getAccessUserInformationButton(),
            vendorTexts.getUserInformationTitle()
        )
        items += headerVendorItem

        if (isBulkActionAvailable()) {
            val bulkItem = getBulkVendorItem()
            // getBulkVendorItem returns non-null under the same isBulkActionAvailable check, so
            // the assertion holds here.
            items.add(bulkItem!!)
        }

        val vendorsItem = getSortedVendors().map {
            buildVendorItem(context, it)
        }
        items.addAll(vendorsItem)
        return items
    }

    fun buildVendorItem(context: Context, vendor: Vendor): VendorItem.VendorEntry {
        // The row is editable only for non-essential vendors while not all vendors are configured.
        // Its position comes from indexOf over the sorted list, which scans the list for each row.
        // Vendors without any purposes get a null state.
        return VendorItem.VendorEntry(
            vendor,
            getVendorDisplayName(context, vendor),
            getVendorNameText(context, vendor),
            if (isConsentFlagEnabled()) vendorTexts.getOpenPartnerDetailsLabel() else null,
            vendorTexts.getThisPartnerActions(),
            vendorTexts.getConsentStateLabels(),
            isBulkActionAvailable(),
            !VendorExtensions.isEssential(vendor) && !areAllVendorsConfigured(),
            getSortedVendors().indexOf(vendor),
            if (hasAnyPurposes(vendor)) getVendorConsentState(vendor) else null,
            areAllVendorsConfigured(),
            isConsentFlagEnabled()
        )
    }

    fun getSortedVendors(): List<Vendor> = sortedVendors.value

    private fun isConsentFlagEnabled(): Boolean {
        return consentFlagEnabled.value
    }

    fun getVendorLegIntPurposesLabel(vendor: Vendor): Array<String?>? {
        // Returns null when no legitimate-interest purpose resolves; otherwise the section title
        // at index 0 and the joined names at index 1.
        val legIntPurposes = getVendorLegIntPurposes(vendor)
        if (legIntPurposes.isEmpty()) {
            return null
        }
        return arrayOf<String?>(
            vendorTexts.getDataProcessingLegIntLabel(),
            NamesFormatter.Companion.format(legIntPurposes)
        )
    }

    private fun disableVendorConsent(vendor: Vendor) {
        userChoicesInfoProvider.disableConsentForVendor(vendor)
    }

    /**
     * Update the vendor consent according to the vendor consent toggle
     */
    fun applyVendorConsent(
        vendor: Vendor,
        consentStatus: DidomiToggle.State
    ) {
        // UNKNOWN resets the vendor's consent without dispatching any event; only ENABLED and
        // DISABLED report a click.
        when (consentStatus) {
            DidomiToggle.State.ENABLED -> {
                this.enableVendorConsent(vendor)
                dispatchEvent(PreferencesClickVendorAgreeEvent(vendor.getId()))
            }
            DidomiToggle.State.DISABLED -> {
                this.disableVendorConsent(vendor)
                dispatchEvent(PreferencesClickVendorDisagreeEvent(vendor.getId()))
            }
            DidomiToggle.State.UNKNOWN -> {
                this.resetVendorConsent(vendor)
            }
        }
    }

    private fun resetVendorConsent(vendor: Vendor) {
        userChoicesInfoProvider.resetConsentForVendor(vendor)
    }

    private fun enableVendorLegInt(vendor: Vendor) {
        userChoicesInfoProvider.enableLegIntForVendor(vendor)
    }

    fun setAllVendorsConsentState(status: DidomiToggle.State) {
        // All four sets are emptied first, so choices for vendors outside the sorted list are
        // dropped too, and each vendor ends up in at most one set of each kind.
        this.userChoicesInfoProvider.getEnabledConsentVendors().clear()
        this.userChoicesInfoProvider.getDisabledConsentVendors().clear()
        this.userChoicesInfoProvider.getEnabledLegIntVendors().clear()
        this.userChoicesInfoProvider.getDisabledLegIntVendors().clear()
        getSortedVendors().forEach {
            // Consent
            if (hasConsentPurposes(it)) {
                // UNKNOWN puts the vendor in neither consent set.
                when (status) {
                    DidomiToggle.State.DISABLED -> {
                        this.userChoicesInfoProvider.getDisabledConsentVendors().add(it)
                    }
                    DidomiToggle.State.ENABLED -> {
                        this.userChoicesInfoProvider.getEnabledConsentVendors().add(it)
                    }
                    else -> {}
                }
            }
            // Legitimate interest
            if (hasLegIntPurposes(it)) {
                // Legitimate interest has no undecided state here, because UNKNOWN and ENABLED
                // both enable it. For example, UNKNOWN applied to a vendor with both purpose kinds
                // leaves its consent unset and enables its legitimate interest.
                if (status == DidomiToggle.State.DISABLED) {
                    this.userChoicesInfoProvider.getDisabledLegIntVendors().add(it)
                } else {
                    this.userChoicesInfoProvider.getEnabledLegIntVendors().add(it)
                }
            }
        }
    }

    private fun disableVendorLegInt(vendor: Vendor) {
        userChoicesInfoProvider.disableLegIntForVendor(vendor)
    }

    fun dispatchEvent(event: Event) {
        eventsRepository.triggerEvent(event)
    }

    /**
     * Update the vendor leg int state according to the vendor leg int toggle
     */
    fun applyVendorLegInt(
        vendor: Vendor,
        legIntState: DidomiToggle.State
    ) = when (legIntState) {
        // UNKNOWN and any other state leave legitimate interest unchanged and send no event; the
        // agree and disagree events are the same ones used for consent clicks.
        DidomiToggle.State.ENABLED -> {
            enableVendorLegInt(vendor)
            dispatchEvent(PreferencesClickVendorAgreeEvent(vendor.getId()))
        }
        DidomiToggle.State.DISABLED -> {
            disableVendorLegInt(vendor)
            dispatchEvent(PreferencesClickVendorDisagreeEvent(vendor.getId()))
        }
        else -> Unit
    }

    /**
     * Dispatch the event matching the "select all" vendor level toggle
     */
    fun applyAllVendorsConsent(state: DidomiToggle.State) {
        // Only events are dispatched here; the stored choices are changed separately, by
        // setAllVendorsConsentState.
        when (state) {
            DidomiToggle.State.ENABLED -> {
                dispatchEvent(
                    PreferencesClickAgreeToAllVendorsEvent()
                )
            }
            DidomiToggle.State.DISABLED -> {
                dispatchEvent(
                    PreferencesClickDisagreeToAllVendorsEvent()
                )
            }
            else -> {}
        }

        // Called for every state, including UNKNOWN, which sends no click event.
        notifyPreferencesShown()
    }

    /**
     * Update consent and leg int state for the vendor according to a single vendor toggle.
     * @param vendor the vendor to update
     * @param state the state to apply
     */
    fun applyVendorConsentAndLegInt(
        vendor: Vendor,
        state: DidomiToggle.State
    ) = when (state) {
        // Each kind is changed only when the vendor declares purposes of that kind, but the agree
        // event is sent either way, even for a vendor with no purposes.
        DidomiToggle.State.ENABLED -> {
            if (hasConsentPurposes(vendor)) {
                enableVendorConsent(vendor)
            }
            if (hasLegIntPurposes(vendor)) {
                enableVendorLegInt(vendor)
            }
            dispatchEvent(PreferencesClickVendorAgreeEvent(vendor.getId()))
        }
        DidomiToggle.State.DISABLED -> {
            // Mirrors the ENABLED branch: the disagree event is sent even when neither kind
            // applies.
            if (hasConsentPurposes(vendor)) {
                disableVendorConsent(vendor)
            }
            if (hasLegIntPurposes(vendor)) {
                disableVendorLegInt(vendor)
            }
            dispatchEvent(PreferencesClickVendorDisagreeEvent(vendor.getId()))
        }
        DidomiToggle.State.UNKNOWN -> {
            // The agree event is only sent when the consent was not reset
            var sentClickVendorAgreeEvent = false
            // A vendor with only legitimate-interest purposes gets its legitimate interest enabled
            // and an agree event. One with both kinds has its consent reset and its legitimate
            // interest enabled, with no event. One with only consent purposes is reset with no
            // event.
            if (hasConsentPurposes(vendor)) {
                resetVendorConsent(vendor)
                sentClickVendorAgreeEvent = true
            }
            if (hasLegIntPurposes(vendor)) {
                enableVendorLegInt(vendor)
                if (!sentClickVendorAgreeEvent) {
                    dispatchEvent(PreferencesClickVendorAgreeEvent(vendor.getId()))
                }
            }
            // Unit keeps this branch the same type as the others in the expression-bodied when.
            Unit
        }
        else -> Unit
    }

    fun setSelectionInProgress(value: Boolean) {
        selectionInProgress = value
    }

    fun setSelectedVendorConsentState(vendorConsent: DidomiToggle.State) {
        selectedVendorConsentState.value = vendorConsent
    }

    fun setSelectedVendorLegIntState(vendorConsent: DidomiToggle.State) {
        selectedVendorLegIntState.value = vendorConsent
    }

    /**
     * A purpose id the repository does not know counts as inactive.
     */
    private fun isPurposeActive(purposeId: String) = vendorRepository.getPurpose(purposeId)?.let {
        PurposeHelper.isActive(it)
    } == true

    /**
     * True for a vendor with no consent purposes, since all over an empty list is true;
     * legitimate-interest purposes are not checked.
     */
    private fun areAllPurposesActive(vendor: Vendor) = vendor.getPurposeIds().all { isPurposeActive(it) }

    /**
     * Inner class so its labels can read the outer view model's vendor list and selected vendor;
     * most labels are cached in lazies on first read, which is why refreshTexts swaps the whole
     * instance.
     */
    inner class VendorConsentTexts : LocalizedTexts(languagesHelper) {

        private val content = lazy {
            configurationRepository.getAppConfiguration().getPreferences().getContent()
        }

        private fun getContent() = content.value

        fun getConsentActionLabels(): List<String> {
            // Built on every call instead of cached, because the labels embed the currently
            // selected vendor's name; the entries are read by state ordinal in
            // getConsentActionButton.
            return listOf(
                getLanguagesHelper().getText("reset_consent_action", replacements = getTargetNamePlaceholders()),
                getLanguagesHelper().getText("disable_consent_action", replacements = getTargetNamePlaceholders()),
                getLanguagesHelper().getText("enable_consent_action", replacements = getTargetNamePlaceholders())
            )
        }

        private val purposesSpannedText = lazy<Spanned?> {
            val translations = getContent().getVendorsText()
            // A missing vendors text in the configuration gives null instead of an empty span.
            if (translations != null) StringHelper.fromHtml(getLanguagesHelper().getLocalizedValue(translations)) else null
        }
        fun getPurposesSpanned(): Spanned? = purposesSpannedText.value

        private val partnersSpannedText = lazy<Spanned?> {
            val translations = getContent().getVendorsSubText()
            // Unlike the purposes text, this one is parsed so that its HTML links are kept.
            if (translations != null) StringHelper.fromHtmlWithLinks(getLanguagesHelper().getLocalizedValue(translations)) else null
        }
        fun getDataProcessingSpanned(): Spanned? = partnersSpannedText.value

        private val allPartnersTitle = lazy {
            // The count is fixed when first read; with 12 vendors the label is the translated text
            // followed by " (12)".
            getLanguagesHelper().getText("all_partners") + " (" + getSortedVendors().size + ")"
        }
        fun getAllPartnersTitle(): String = allPartnersTitle.value

        fun getLegIntActionLabels(): List<String> {
            // Read by state ordinal in getLegIntActionButton, which only ever passes ENABLED or
            // UNKNOWN; not cached, because the labels include the selected vendor's name.
            return listOf(
                getLanguagesHelper().getText("enable_li_action", replacements = getTargetNamePlaceholders()),
                getLanguagesHelper().getText("disable_li_action", replacements = getTargetNamePlaceholders()),
                getLanguagesHelper().getText("enable_li_action", replacements = getTargetNamePlaceholders())
            )
        }

        private val allPartnersActions = lazy {
            listOf(
                getLanguagesHelper().getText("reset_all_partners"),
                getLanguagesHelper().getText("disable_all_partners"),
                getLanguagesHelper().getText("enable_all_partners")
            )
        }
        fun getAllPartnersActions(): List<String> = allPartnersActions.value

        private val thisPartnerActions = lazy {
            listOf(
                getLanguagesHelper().getText("reset_this_partner"),
                getLanguagesHelper().getText("disable_this_partner"),
                getLanguagesHelper().getText("enable_this_partner")
            )
        }
        fun getThisPartnerActions(): List<String> = thisPartnerActions.value

        private val openPartnerDetailsLabel = lazy {
            getLanguagesHelper().getText("open_partner_details")
        }
        fun getOpenPartnerDetailsLabel(): String = openPartnerDetailsLabel.value

        private val consentStateLabels = lazy {
            // Shared by every toggle and indexed by state ordinal, so the three entries must
            // follow the order of DidomiToggle.State's constants.
            listOf(
                getLanguagesHelper().getText("disabled"),
                getLanguagesHelper().getText("enabled"),
                getLanguagesHelper().getText("unspecified")
            )
        }
        fun getConsentStateLabels(): List<String> = consentStateLabels.value

        private val partnerListLabel = lazy {
            // Like the all-partners title, the count in parentheses is taken once, on first read.
            getSelectPartnersLabel() + " (" + getSortedVendors().size + ")"
        }
        fun getPartnerListLabel(): String = partnerListLabel.value

        private val selectPartnersLabel = lazy {
            getLanguagesHelper().getText("select_partners")
        }
        fun getSelectPartnersLabel(): String = selectPartnersLabel.value

        private val saveVendorPreferencesLabel = lazy {
            // Uses the configured save-button label when the configuration provides one, otherwise
            // the built-in translation key.
            getLanguagesHelper().getTranslationOrDefault(getContent().getSaveButtonLabel(), "save_11a80ec3")
        }
        fun getSaveVendorPreferencesLabel(): String = saveVendorPreferencesLabel.value

        private val saveVendorPreferencesButton = lazy {
            // Depends on the cached save label, so both are fixed after first use.
            AccessibilityInfo(
                getSaveVendorPreferencesLabel(),
                getLanguagesHelper().getText("save_vendor_preferences_and_back_to_purpose")
            )
        }
        fun getSaveVendorPreferencesButton(): AccessibilityInfo = saveVendorPreferencesButton.value

        private val additionalDataProcessingLabel = lazy {
            getLanguagesHelper().getText("additional_data_processing")
        }
        fun getAdditionalDataProcessingLabel(): String = additionalDataProcessingLabel.value

        private val dataProcessingConsentLabel = lazy {
            getLanguagesHelper().getText("data_processing_based_consent")
        }
        fun getDataProcessingConsentLabel(): String = dataProcessingConsentLabel.value

        private val requiredDataProcessingLabel = lazy {
            getLanguagesHelper().getText("required_data_processing")
        }
        fun getRequiredDataProcessingLabel(): String = requiredDataProcessingLabel.value

        private val deviceStorageLabel = lazy {
            getLanguagesHelper().getText("device_storage")
        }
        fun getDeviceStorageLabel(): String = deviceStorageLabel.value

        private val dataProcessingLegIntLabel = lazy {
            getLanguagesHelper().getText("data_processing_based_legitimate_interest")
        }
        fun getDataProcessingLegIntLabel(): String = dataProcessingLegIntLabel.value

        private val accessUserInformationButton = lazy {
            // Reads userInformationTitle, which is declared below; because both are lazy, the
            // order of declaration does not matter here.
            AccessibilityInfo(
                getUserInformationTitle(),
                getLanguagesHelper().getText("access_user_information")
            )
        }
        fun getAccessUserInformationButton(): AccessibilityInfo = accessUserInformationButton.value

        private val userInformationTitle = lazy {
            getLanguagesHelper().getText("user_information_title")
        }
        fun getUserInformationTitle(): String = userInformationTitle.value

        private val deviceStorageLinkLabel = lazy {
            getLanguagesHelper().getText("device_storage_link")
        }
        fun getDeviceStorageLinkLabel(): String = deviceStorageLinkLabel.value

        private val transparencyButtonTitle = lazy {
            getLanguagesHelper().getText("vendor_iab_transparency_button_title")
        }
        fun getTransparencyButtonTitle(): String = transparencyButtonTitle.value

        private val privacyPolicyLinkLabel = lazy {
            getLanguagesHelper().getText("link_privacy_policy")
        }
        fun getPrivacyPolicyLinkLabel(): String = privacyPolicyLinkLabel.value

        private val iabTcfWebsiteLabel = lazy {
            getLanguagesHelper().getText("link_iab_tcf_website")
        }
        fun getIabTcfWebsiteLabel(): String = iabTcfWebsiteLabel.value
    }
}
