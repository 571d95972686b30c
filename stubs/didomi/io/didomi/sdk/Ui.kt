/*
 * Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): its screens as plain dialogs. The
 * notice asks to agree, disagree or open the preferences; the preferences list the purposes, and the vendors list is
 * built on VendorConsentViewModel.
 */
package io.didomi.sdk

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.view.mobile.DidomiToggle

/** The dialogs on screen. */
class UiProvider {
    internal var notice: AlertDialog? = null
    internal var preferences: AlertDialog? = null

    fun d(): Boolean = notice?.isShowing == true

    fun h(): Boolean = preferences?.isShowing == true
}

class NavigationManager(
    private val uiProvider: UiProvider,
    private val uiStateRepository: UiStateRepository,
    private val languagesHelper: LanguagesHelper,
    private val consentRepository: ConsentRepository,
    private val vendorRepository: VendorRepository,
    private val userChoicesInfoProvider: UserChoicesInfoProvider,
    private val vendorConsentViewModel: Lazy<VendorConsentViewModel>,
) {
    /** The purposes ticked on the preferences screen, not saved yet. */
    private val purposeChoices = mutableSetOf<String>()

    private val purposes get() = vendorRepository.g().filterNot(PurposeHelper::isActive).sortedBy { it.name }

    /** Shows the notice while no choice is stored. */
    fun b(activity: FragmentActivity?) {
        if (consentRepository.t()) a(activity)
    }

    /** Shows the notice, whatever is stored. */
    fun a(activity: FragmentActivity?) {
        if (activity == null || uiProvider.d()) return
        uiStateRepository.a(false)
        uiProvider.notice = AlertDialog.Builder(activity)
            .setTitle(languagesHelper.a("notice_title"))
            .setMessage(StringHelper.fromHtml(languagesHelper.a("notice_text")))
            .setCancelable(false)
            .setPositiveButton(languagesHelper.a("agree_to_all")) { _, _ -> Didomi.instance.setUserAgreeToAll() }
            .setNegativeButton(languagesHelper.a("disagree_to_all")) { _, _ -> Didomi.instance.setUserDisagreeToAll() }
            .setNeutralButton(languagesHelper.a("preferences")) { _, _ -> a(activity, NavigationTarget.None) }
            .setOnDismissListener { uiStateRepository.a(true) }
            .show()
    }

    fun a() {
        uiProvider.notice?.dismiss()
    }

    fun b() {
        uiProvider.preferences?.dismiss()
    }

    /** Shows the preferences from the stored choices: the purposes, or the vendors for [target] Vendors. */
    fun a(activity: FragmentActivity?, target: NavigationTarget) {
        if (activity == null) return
        userChoicesInfoProvider.j()
        purposeChoices.clear()
        purposeChoices.addAll(consentRepository.d())
        if (target == NavigationTarget.Vendors) showVendors(activity) else showPurposes(activity)
    }

    private fun showPurposes(activity: FragmentActivity) {
        val purposes = purposes
        val model = vendorConsentViewModel.value
        uiProvider.preferences = AlertDialog.Builder(activity)
            .setTitle(languagesHelper.a("preferences_title"))
            .setMultiChoiceItems(purposes.map { it.name }.toTypedArray(), purposes.map { it.id in purposeChoices }.toBooleanArray()) { _, which, checked ->
                if (checked) purposeChoices.add(purposes[which].id) else purposeChoices.remove(purposes[which].id)
            }
            .setPositiveButton(languagesHelper.a("save")) { _, _ -> save() }
            .setNeutralButton(model.getTexts().getPartnerListLabel()) { _, _ -> showVendors(activity) }
            .show()
    }

    private fun showVendors(activity: FragmentActivity) {
        val model = vendorConsentViewModel.value
        model.notifyPreferencesShown()
        val entries = model.getVendorItems(activity).filterIsInstance<VendorItem.VendorEntry>()
        uiProvider.preferences = AlertDialog.Builder(activity)
            .setTitle(model.getTexts().getSelectPartnersLabel())
            .setMultiChoiceItems(entries.map { it.nameText }.toTypedArray(), entries.map { it.state != DidomiToggle.State.DISABLED }.toBooleanArray()) { _, which, checked ->
                model.applyVendorConsentAndLegInt(entries[which].vendor, if (checked) DidomiToggle.State.ENABLED else DidomiToggle.State.DISABLED)
            }
            .setPositiveButton(model.getTexts().getSaveVendorPreferencesLabel()) { _, _ -> save() }
            .setOnDismissListener { model.notifyPreferencesHidden() }
            .show()
    }

    /** Saves the ticked purposes and the vendors: each vendor the user didn't turn off is enabled. */
    private fun save() {
        val purposeIds = purposes.map { it.id }.toSet()
        val legIntPurposeIds = vendorRepository.m().flatMap { it.legIntPurposeIds }.toSet()
        val consentVendors = vendorRepository.m().filter { it.purposeIds.isNotEmpty() }.map { it.id }.toSet()
        val legIntVendors = vendorRepository.m().filter { it.legIntPurposeIds.isNotEmpty() }.map { it.id }.toSet()
        val vendorsOff = userChoicesInfoProvider.getDisabledConsentVendors().map { it.id }.toSet()
        val legIntOff = userChoicesInfoProvider.getDisabledLegIntVendors().map { it.id }.toSet()
        Didomi.instance.setUserStatus(
            purposeChoices.toSet(), purposeIds - purposeChoices,
            legIntPurposeIds intersect purposeChoices, legIntPurposeIds - purposeChoices,
            consentVendors - vendorsOff, vendorsOff, legIntVendors - legIntOff, legIntOff,
        )
    }
}
