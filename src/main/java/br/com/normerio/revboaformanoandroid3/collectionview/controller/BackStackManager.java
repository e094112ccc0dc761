/*
 * A bounded stack of collection elements the reader left, popped in reverse order to go back.
 * Every method synchronizes on the instance, so pushes and pops from different threads see one
 * consistent deque, and pop returns null instead of throwing when nothing is left.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The elements the reader navigated away from inside one collection context (card taps, navto
 * and goto links), newest first. Back pops them in reverse order.
 */
public class BackStackManager {
    private static final int MAX_ENTRIES = 50;

    private final Deque<CollectionElement> _entries = new ArrayDeque<CollectionElement>();

    public BackStackManager() {
    }

    /**
     * Records the element being left. The same element twice in a row is kept once; the oldest
     * entry is dropped beyond MAX_ENTRIES.
     */
    public synchronized void push(CollectionElement leftElement) {
        if (leftElement == null) {
            return;
        }
        // Identity comparison, not equals: only the very same object pushed twice in a row is
        // collapsed.
        if (_entries.peekFirst() == leftElement) {
            return;
        }
        _entries.addFirst(leftElement);
        // New entries go to the front, so the back holds the oldest; the 51st entry drops the
        // oldest and the deque stays at 50.
        if (_entries.size() > MAX_ENTRIES) {
            _entries.removeLast();
        }
        DpsLog.v(DpsLogCategory.VIEW_CONTROLLER, "Back stack push %s (%d entries)", leftElement.getId(), _entries.size());
    }

    /**
     * Removes and returns the newest entry, or null when the stack is empty.
     */
    public synchronized CollectionElement pop() {
        // pollFirst yields null on an empty deque rather than throwing, and that null is what pop
        // returns.
        CollectionElement element = _entries.pollFirst();
        if (element != null) {
            DpsLog.v(DpsLogCategory.VIEW_CONTROLLER, "Back stack pop %s (%d entries)", element.getId(), _entries.size());
        }
        return element;
    }

    public synchronized boolean isEmpty() {
        return _entries.isEmpty();
    }

    public synchronized void clear() {
        _entries.clear();
    }
}
