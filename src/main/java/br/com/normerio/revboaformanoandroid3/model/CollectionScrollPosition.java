/*
 * Holds one immutable scroll position of a collection view: a left-to-right index window, the
 * focus index and the focus element's name, and the chunk and viewable-element list those indices
 * were taken from. getFocusElement and getViewablePosition read that list and return null or -1
 * when it is absent. So a position rebuilt from just the indices and the name still answers
 * without throwing. equals compares the chunk and the list by identity, while
 * equalsIntervalIndexWindow compares only the window.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * Where a collection view is scrolled: a window of viewable indices (left to right) around the
 * focus element, named by its content element. The chunk and the viewable-element snapshot the
 * indices refer to are kept as given (the snapshot is compared by identity); both are null for a
 * position restored from the database, where only the indices and the name survive.
 */
public class CollectionScrollPosition {

    private final int _leftIndex;
    private final int _rightIndex;
    /**
     * The constructor does not check that left <= focus <= right or that the indices fit the list;
     * the readers below do their own bounds checks.
     */
    private final int _focusIndex;
    private final String _focusEntityName;
    private final ISignalingPagedChunk _chunk;
    private final List<CollectionElement> _viewableElements;

    public CollectionScrollPosition(int leftIndex, int rightIndex, int focusIndex, String focusEntityName,
                                    ISignalingPagedChunk chunk, List<CollectionElement> viewableElements) {
        _leftIndex = leftIndex;
        _rightIndex = rightIndex;
        _focusIndex = focusIndex;
        _focusEntityName = focusEntityName;
        _chunk = chunk;
        _viewableElements = viewableElements;
    }

    public int getLeftIndex() {
        return _leftIndex;
    }

    public int getRightIndex() {
        return _rightIndex;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    public String getFocusEntityName() {
        return _focusEntityName;
    }

    public ISignalingPagedChunk getChunk() {
        return _chunk;
    }

    public List<CollectionElement> getViewableElements() {
        return _viewableElements;
    }

    /**
     * The viewable element at the focus index, or null when there is no snapshot or the index is
     * outside it.
     */
    public CollectionElement getFocusElement() {
        // A negative or too-large focus gives null instead of an IndexOutOfBoundsException; for
        // example, focus 5 with a 5-element list returns null.
        if (_viewableElements == null || _focusIndex < 0 || _focusIndex >= _viewableElements.size()) {
            return null;
        }
        return _viewableElements.get(_focusIndex);
    }

    /**
     * The index in the snapshot of the first element whose content element has this name, or -1.
     */
    public int getViewablePosition(String entityName) {
        if (_viewableElements == null || entityName == null) {
            return -1;
        }
        // A linear scan that returns the first match, so with duplicate names the lower index
        // wins; for example, names [a, b, a] with "a" gives 0, and "c" gives -1.
        for (int i = 0; i < _viewableElements.size(); ++i) {
            if (entityName.equals(_viewableElements.get(i).getContentElement().getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when both positions show the same window of indices, whatever their focus.
     */
    public boolean equalsIntervalIndexWindow(CollectionScrollPosition other) {
        // Example: (left 2, right 5, focus 3) and (2, 5, 4) match here but not in equals.
        return other != null && _leftIndex == other._leftIndex && _rightIndex == other._rightIndex;
    }

    /**
     * Same indices and focus name over the same chunk and the same snapshot.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollectionScrollPosition)) {
            return false;
        }
        CollectionScrollPosition other = (CollectionScrollPosition) o;
        // Chunk and list are compared with ==, so two positions over distinct lists with equal
        // contents differ; names compare by value, and null equals null.
        return _leftIndex == other._leftIndex
                && _rightIndex == other._rightIndex
                && _focusIndex == other._focusIndex
                && (_focusEntityName == null ? other._focusEntityName == null : _focusEntityName.equals(other._focusEntityName))
                && _chunk == other._chunk
                && _viewableElements == other._viewableElements;
    }

    @Override
    public int hashCode() {
        // Chunk and list are left out of the hash; equals requires them to be identical, so equal
        // positions still hash alike.
        int result = _leftIndex;
        result = 31 * result + _rightIndex;
        result = 31 * result + _focusIndex;
        result = 31 * result + (_focusEntityName != null ? _focusEntityName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CollectionScrollPosition[left=" + _leftIndex + ", right=" + _rightIndex + ", focus=" + _focusIndex
                + " (" + _focusEntityName + ")]";
    }
}
