/*
 * Implements four start-page callback interfaces in one class, with each method casting the shared
 * untyped target to the type its own interface needs. Only onDone reads kind; the other three
 * methods assume the target matches them. An instance is therefore usable only through the
 * interface that its target fits.
 */
package se.synenia.media.reader.widget.startpage;

import se.synenia.media.reader.event.IssueUpdatedEvent;
import se.synenia.media.reader.utils.ArrayUtils;
import se.synenia.prenly.domain.model.IssueInfo;

public final class StartPageCallbacks implements CustomStringBuilder.FetchCallback, IssueViewHolder.OnThumbnailSetListener, ArrayUtils.Converter, CustomStringBuilder.OnDoneListener {
    public final int kind;
    public final Object target;

    public StartPageCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // se.synenia.media.reader.widget.startpage.CustomStringBuilder.FetchCallback
    public final void onFetched(String str) {
        CustomStringBuilder.Context.handleFetched((CustomStringBuilder.Context) this.target, str);
    }

    @Override // se.synenia.media.reader.widget.startpage.CustomStringBuilder.OnDoneListener
    public final void onDone(String str) {
        int kind = this.kind;
        Object target = this.target;
        // Kind 3 treats the target as a String array for the latest-issue component; every other
        // kind treats it as a component with a header.
        switch (kind) {
            case 3:
                LatestIssueItemStartPageComponent.onStringBuilt(str, (String[]) target);
                return;
            default:
                TitleGroupStartPageComponent.onHeaderTextBuilt((StartPageComponentWithHeader) target, str);
                return;
        }
    }

    /**
     * Used as an ArrayUtils converter, so each IssueInfo passed in is mapped against the captured
     * IssueUpdatedEvent.
     */
    @Override // se.synenia.media.reader.utils.ArrayUtils.Converter
    public final Object convert(Object obj) {
        return CarouselStartPageComponent.mapUpdatedIssue((IssueUpdatedEvent) this.target, (IssueInfo) obj);
    }

    @Override // se.synenia.media.reader.widget.startpage.IssueViewHolder.OnThumbnailSetListener
    public final void onThumbnailSet(IssueViewHolder issueViewHolder) {
        CarouselStartPageComponent.onIssueThumbnailSet((CarouselStartPageComponent) this.target, issueViewHolder);
    }
}
