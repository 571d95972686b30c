package se.synenia.media.reader.screens.startpage;

import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.prenly.domain.model.Destination;

/**
 * How StartPageViewModel.handleDeeplink places a replica deep link in the issue it opens (CallbackDispatcher's cases 0
 * and 1): a spread link sets the spread and pages, an article link the article.
 */
final class ReplicaDeeplinkSpecifier {
	private ReplicaDeeplinkSpecifier() {
	}

	/**
	 * The destination must be a Destination.ReplicaSpread; any other kind throws
	 * ClassCastException.
	 */
	static IssueDownloadService.IssueSpecifier applySpreadPage(Destination destination, IssueDownloadService.IssueSpecifier specifier) {
		Destination.ReplicaSpread spread = (Destination.ReplicaSpread) destination;
		return specifier.setPage(spread.getSpreadNumber(), spread.getPageNumbers());
	}

	/**
	 * Likewise, the destination must be a Destination.Article.
	 */
	static IssueDownloadService.IssueSpecifier applyArticleId(Destination destination, IssueDownloadService.IssueSpecifier specifier) {
		return specifier.setArticleId(((Destination.Article) destination).getArticleId());
	}
}
