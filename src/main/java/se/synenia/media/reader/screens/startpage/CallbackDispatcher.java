/*
 * Routes one of three callbacks by a fixed case number, so one LambdaFunction type can stand in
 * for several lambdas. The constructor captures an argument and a case, and invoke pairs that
 * captured value with the runtime argument.
 */
package se.synenia.media.reader.screens.startpage;

import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.prenly.domain.model.Destination;

import unnamed.LambdaFunction;

public final class CallbackDispatcher implements LambdaFunction {
	public final int caseId;
	public final Object capturedArg;

	public CallbackDispatcher(Object capturedArg, int caseId) {
		this.caseId = caseId;
		this.capturedArg = capturedArg;
	}

    @Override
    public final Object invoke(Object arg) {
        // Cases 0 and 1 expect a Destination as the captured value and an IssueSpecifier as the
        // argument.
        return switch (caseId) {
            case 0 -> ReplicaDeeplinkSpecifier.applySpreadPage((Destination) capturedArg, (IssueDownloadService.IssueSpecifier) arg);
            case 1 -> ReplicaDeeplinkSpecifier.applyArticleId((Destination) capturedArg, (IssueDownloadService.IssueSpecifier) arg);
            // Every other case, including the 2 passed by StartPageFragment, expects the fragment
            // and a Boolean; a different captured type would throw ClassCastException.
            default -> ((StartPageFragment) capturedArg).onStartPageRefreshed((Boolean) arg);
        };
    }
}
