package unnamed

import io.reactivex.functions.Action
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams

// The repository's JSON-RPC calls (see the wire agreement for methods and params) and the
// mappers and actions that go with them.

/** issue.get; contentUrls asks for the content URLs as well. */
class IssueCall(
    private val repository: PrenlyRepositoryImpl,
    private val identifier: IssueIdentifier,
    private val contentUrls: Boolean,
) : () -> SuccessResponse {
    override fun invoke() = repository.rpcClient.call("issue.get", buildJsonObject {
        put("title_id", identifier.titleId)
        put("issue_id", identifier.issueId)
        put("content_urls", contentUrls)
    })
}

/** article.get for articleIds of one issue; kind 1 asks for their documents too. */
class ArticleCall(
    private val repository: PrenlyRepositoryImpl,
    private val issueId: String,
    private val articleIds: Collection<Int>,
    val backgroundCall: Boolean,
    private val kind: Int,
) : () -> SuccessResponse {
    override fun invoke() = repository.rpcClient.call("article.get", buildJsonObject {
        put("issue_id", issueId)
        // Ids go out in the collection's order, duplicates included.
        putJsonArray("article_ids") { articleIds.forEach { add(it) } }
        // Only kind 1 asks for documents; every other kind sends false.
        put("with_document", kind == 1)
    })
}

/** bundle.token for an issue (or none), renewing previousToken when there is one. */
class BundleTokenCall(
    val kind: Int,
    private val repository: PrenlyRepositoryImpl,
    private val identifier: IssueIdentifier?,
    private val previousToken: String?,
) : () -> SuccessResponse {
    override fun invoke() = repository.rpcClient.call("bundle.token", buildJsonObject {
        // A null identifier sends title_id and issue_id as JSON null; a null previousToken
        // likewise.
        put("title_id", identifier?.titleId)
        put("issue_id", identifier?.issueId)
        put("previous_token", previousToken)
    })
}

/** The calls without params: kind 0 titlegroups.get, kind 1 strings.custom. */
class RpcCall(
    private val repository: PrenlyRepositoryImpl,
    private val kind: Int,
) : () -> SuccessResponse {
    /**
     * Any kind other than 0 asks for strings.custom; params is an empty object, not absent.
     */
    override fun invoke() =
        repository.rpcClient.call(if (kind == 0) "titlegroups.get" else "strings.custom", JsonObject(emptyMap()))
}

/**
 * Calls with one argument: kind 7 purchase.validate (a PurchaseValidationParams), kind 8
 * support.code (the device info, a Map<String, String>).
 */
class RepositoryCall(
    private val kind: Int,
    private val repository: PrenlyRepositoryImpl,
    private val argument: Any,
) : () -> SuccessResponse {
    /**
     * Every kind other than 7 is taken as support.code; an argument of the wrong type throws
     * ClassCastException.
     */
    override fun invoke(): SuccessResponse = if (kind == 7) {
        val purchase = argument as PurchaseValidationParams
        repository.rpcClient.call("purchase.validate", buildJsonObject {
            put("package_name", purchase.packageName)
            put("product_id", purchase.productId)
            put("purchase_token", purchase.purchaseToken)
        })
    } else {
        @Suppress("UNCHECKED_CAST")
        val deviceInfo = argument as Map<String, String>
        repository.rpcClient.call("support.code", buildJsonObject {
            // Each entry becomes a string member of device_info, in the map's iteration order.
            putJsonObject("device_info") { deviceInfo.forEach { (key, value) -> put(key, value) } }
        })
    }
}

/** device.report: this installation, whether it gets notifications and its offline titles. */
class ReportCall(
    private val repository: PrenlyRepositoryImpl,
    private val instanceId: String,
    private val notifications: Boolean,
    private val offlineTitles: List<Int>,
) : () -> SuccessResponse {
    override fun invoke() = repository.rpcClient.call("device.report", buildJsonObject {
        put("instance_id", instanceId)
        put("notifications", notifications)
        putJsonArray("offline_titles") { offlineTitles.forEach { add(it) } }
    })
}

/**
 * Its reply is the link as a JSON string, decoded by RpcResultMapper kind 1.
 */
class ShareArticleCall(
    private val repository: PrenlyRepositoryImpl,
    private val issueId: String,
    private val articleId: Int,
) : () -> SuccessResponse {
    override fun invoke() = repository.rpcClient.call("share.article", buildJsonObject {
        put("issue_id", issueId)
        put("article_id", articleId)
    })
}

/**
 * Its reply is the link as a JSON string, decoded by RpcResultMapper kind 2.
 */
class ShareSpreadCall(
    private val repository: PrenlyRepositoryImpl,
    private val spreadId: Int,
) : () -> SuccessResponse {
    override fun invoke() = repository.rpcClient.call("share.spread", buildJsonObject {
        put("spread_id", spreadId)
    })
}

/**
 * Replies that are strings: kind 0 the custom strings (a JSON object, kept as it is and cached),
 * kinds 1 and 2 a sharing link for an article or a spread (also posted as a SharingUrlEvent).
 */
class RpcResultMapper(
    private val repository: PrenlyRepositoryImpl,
    private val kind: Int,
) : (SuccessResponse) -> String {
    override fun invoke(response: SuccessResponse): String {
        // Only for replies without an error: data is null then, and this throws.
        val data = response.data!!
        if (kind == 0) {
            // Cached before returning, so later readers see the same JSON object text.
            RepositoryCacheProvider.customStrings = data
            return data
        }
        // The reply text keeps its JSON quotes; decoding strips them, so "abc" in quotes becomes
        // abc.
        val link = Json.decodeFromString<String>(data)
        // Posted before it is returned, so listeners may see it first.
        repository.eventBusProvider.postSharingUrl(link)
        return link
    }
}

/** Kind 7: sends the device report for this installation. */
class DeferredAction(
    private val repository: PrenlyRepositoryImpl,
    val kind: Int,
) : Action {
    override fun run() {
        // The installation id is read when this runs, not when the action is built.
        repository.sendReport(Preferences.getInstallationId())
    }
}
