/*
 * Hit-tests incoming pointer events and dispatches them along tracked hit paths. remeasure turns a
 * raw event into per-pointer changes through the measurer, records hit paths in the
 * alignmentCoordinator tracker for the pointers that need them, dispatches the changes and reports
 * the outcome as bit flags; discard cancels and drops every tracked path. Both share the
 * isMeasuring flag, so neither acts while remeasure is running.
 */
package unnamed;

public final class LayoutDelegate {
    public final androidx.compose.ui.node.a layoutNode;
    public final HitPathTracker alignmentCoordinator;
    public final PointerInputChangeEventProducer measurer;
    public final HitTestResult tempList;
    public boolean isMeasuring;

    public LayoutDelegate(androidx.compose.ui.node.a layoutNode) {
        this.layoutNode = layoutNode;
        this.alignmentCoordinator = new HitPathTracker(layoutNode.i0.b_4);
        this.measurer = new PointerInputChangeEventProducer(11);
        this.tempList = new HitTestResult();
    }

    /**
     * Does nothing during remeasure; otherwise clears the producer's previous data, sends a cancel
     * to each top-level path node and removes them all.
     */
    public final void discard() {
        if (!isMeasuring) {
            ((LongKeyedArray) measurer.previousData).clear();
            PointerNodeParent root = this.alignmentCoordinator.root;
            NodeVector children = root.children;
            int size = children.size;
            if (size > 0) {
                Object[] content = children.content;
                int index = 0;
                do {
                    ((PointerNode) content[index]).dispatchCancel();
                    index++;
                } while (index < size);
            }
            root.children.clear();
        }
    }

    public final int remeasure(PointerInputEvent pointerEvent, PositionCalculator positionCalculator, boolean isInBounds) {
        HitTestResult tempList = this.tempList;
        boolean needExtraRemeasure;

        // A nested call returns 0, with neither flag set.
        if (isMeasuring) {
            return 0;
        }

        try {
            isMeasuring = true;
            final InternalPointerEvent internalPointerEvent = measurer.produce(pointerEvent, positionCalculator);

            final LongKeyedArray changes = internalPointerEvent.changes;
            boolean needLookAheadTraverse = false;
            int index = 0;
            // needLookAheadTraverse ends true only when no change is pressed now or was pressed
            // before, e.g. all pointers hovering.
            while (true) {
                if (index >= changes.size()) {
                    needLookAheadTraverse = true;
                    break;
                }

                PointerInputChange change = (PointerInputChange) changes.valueAt(index);
                if (change.pressed || change.previousPressed) {
                    break;
                }
                index++;
            }

            for (int index1 = 0, size = changes.size(); index1 < size; index1++) {
                final PointerInputChange change = (PointerInputChange) changes.valueAt(index1);

                // Hovering-only events hit-test every pointer; otherwise only pointers that just
                // went down get a new hit path.
                if ((needLookAheadTraverse || PointerEvents.changedToDownIgnoreConsumed(change))) {
                    layoutNode.u(change.position, tempList, PointerTypes.matches(change.type, 1), true);
                    if (!tempList.isEmpty()) {
                        alignmentCoordinator.addHitPath(change.id, tempList);
                        // tempList is reused for each pointer, so it is emptied after being handed
                        // to addHitPath.
                        tempList.clear();
                    }
                }
            }

            HitPathTracker tracker = alignmentCoordinator;
            tracker.root.removeDetachedNodes();
            needExtraRemeasure = tracker.dispatchChanges(internalPointerEvent, isInBounds);

            PointerInputChange candidate;
            // needLookAheadTraverse is reused as the second flag: true as soon as one change both
            // moved and was consumed.
            for (int index2 = 0, size2 = changes.size(); ; ) {
                if (index2 < size2) {
                    candidate = (PointerInputChange) changes.valueAt(index2);
                    if (Offset.isEqual(PointerEvents.positionChange(candidate, true), Offset.ZERO) || !candidate.isConsumed()) {
                        index2++;
                        continue;
                    }
                    needLookAheadTraverse = true;
                } else {
                    needLookAheadTraverse = false;
                }
                break;
            }
            // Bit 1 carries dispatchChanges' result and bit 2 a consumed movement; both together
            // give 1 | 2 = 3.
            return (needExtraRemeasure ? 1 : 0) | (needLookAheadTraverse ? 2 : 0);
        } finally {
            // Reset even when an exception escapes, so later calls are not turned away as nested.
            isMeasuring = false;
        }
    }
}
