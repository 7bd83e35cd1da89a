/*
 * Keeps a FIFO queue of elements alongside a map from each element's ID to the element, so entries
 * can be polled in order and also found or removed by ID. Each synchronized method updates both
 * structures together under the instance lock.
 */
package edu.uk.reading.dm.common.collections;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * An enhanced queue that uses an internal map for quick look-up by ID's in addition to the
 * standard queue behaviour.
 *
 */
public class IdentifiableQueue<K, V extends Identifiable<K>> implements Iterable<V> {
    private Map<K, V> lookupMap;
    private Queue<V> queue;

    public IdentifiableQueue() {
        lookupMap = new HashMap<K, V>();
        queue = new LinkedList<V>();
    }

    public synchronized void push(V element) {
        // Pushing a second element with an existing ID replaces the map entry, but the queue keeps
        // both elements, so the older one is no longer reachable by ID.
        lookupMap.put(element.getID(), element);
        queue.offer(element);
    }

    public synchronized V pop() {
        V result = queue.poll();
        if(result != null) {
            lookupMap.remove(result.getID());
        }
        return result;
    }

    public synchronized V peek() {
        return queue.peek();
    }

    public synchronized V get(K id) {
        return lookupMap.get(id);
    }

    public synchronized V remove(K id) {
        V result = lookupMap.remove(id);
        if(result != null) {
            // This is a linear scan that drops the first queued element equal to the one found in
            // the map.
            queue.remove(result);
        }
        return result;
    }

    @Override
    public Iterator<V> iterator() {
        return queue.iterator();
    }

    public synchronized Set<K> keySet() {
        // The returned copy does not change when the queue is later modified.
        return new HashSet<K>(lookupMap.keySet());
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized int size() {
        return queue.size();
    }
}
