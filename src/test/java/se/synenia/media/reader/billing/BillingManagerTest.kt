package se.synenia.media.reader.billing

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import se.synenia.prenly.domain.model.InAppProducts

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    @Test
    fun withoutAPlayStoreNothingCanBeBoughtAndNothingIsOutstanding() {
        val manager = BillingManager.getInstance()
        val product = InAppProducts("se.synenia.media.reader", "weekly_review_month", "subs", "title", listOf(3), true)

        val details = manager.queryProductDetails(product).test()
        val outstanding = manager.processOutstandingPurchases().test()
        ShadowLooper.idleMainLooper()

        details.awaitDone(5, TimeUnit.SECONDS).assertNoValues().assertError(Exception::class.java)
        outstanding.awaitDone(5, TimeUnit.SECONDS).assertError(Exception::class.java)
        assertFalse(manager.isPurchaseInProgress())
        manager.release()
    }
}
