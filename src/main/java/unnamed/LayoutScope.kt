package unnamed

import androidx.compose.foundation.lazy.LazyListScope

/** The scope a screen's list content is added in: the lazy list's own scope. */
class LayoutScope(scope: LazyListScope) : LazyListScope by scope
