package unnamed

import android.os.Bundle
import androidx.core.os.BundleCompat
import se.synenia.media.reader.screens.startpage.model.TabPage

/** Typed reads of the start page's intent extras. */
object BundleExtras {
    /** The tab type a caller asked the start page to open ("arg_open_tab"); null when absent or of another type. */
    @JvmStatic
    fun getOpenTabType(bundle: Bundle): TabPage.TabPageType? =
        BundleCompat.getSerializable(bundle, "arg_open_tab", TabPage.TabPageType::class.java)
}
