/*
 * Gives an element a key by which keyed collections can find it.
 */
package edu.uk.reading.dm.common.collections;

public interface Identifiable<K> {
    K getID();
}
