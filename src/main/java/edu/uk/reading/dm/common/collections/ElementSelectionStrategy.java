/*
 * Contract for drawing one value from a weighted set, given the previous draw and which values are
 * currently allowed.
 */
package edu.uk.reading.dm.common.collections;

import java.util.Collection;

public interface ElementSelectionStrategy<T> {
    void updateLastSelectedValue(T lastSelectedValue);
    void updateDisabledValues(Collection<T> disabled);
    void updateEnabledValues(Collection<T> enabled);
    void updateSelection();
    T selectValue();
    T getLastSelectedValue();
}
