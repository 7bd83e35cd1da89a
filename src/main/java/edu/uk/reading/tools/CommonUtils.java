/*
 * Varargs helpers that turn arguments into arrays, lists, sets and File objects, plus
 * null-tolerant size counting and an any-overlap test between two collections.
 */
package edu.uk.reading.tools;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonUtils {
	/**
	 * Returns the varargs array itself, the one Java builds for the call.
	 */
	public static <T> T[] ttuple(final T... item) {
		return item;
	}

	public static Object[] tuple(final Object... item) {
		return item;
	}

	public static Collection<Object[]> collection(final Object[]... items) {
		// Arrays.asList gives a fixed-size list backed by the argument array, so add or remove
		// throws UnsupportedOperationException.
		return Arrays.asList(items);
	}

	public static <T> Collection<T[]> tcollection(final T[]... items) {
		return Arrays.asList(items);
	}

	public static <T> Collection<T> tcollection(final T... items) {
		return Arrays.asList(items);
	}

	public static List<Object[]> list(final Object[]... items) {
		return Arrays.asList(items);
	}

	public static <T> List<T[]> tlist(final T[]... items) {
		return Arrays.asList(items);
	}

	public static <T> List<T> tlist(final T... items) {
		return Arrays.asList(items);
	}

	public static Set<Object[]> set(final Object[]... items) {
		// Arrays hash by identity, so two distinct arrays with equal contents both stay in the
		// set.
		return new HashSet<Object[]>(Arrays.asList(items));
	}

	public static <T> Set<T[]> tset(final T[]... items) {
		return new HashSet<T[]>(Arrays.asList(items));
	}

	public static <T> Set<T> tset(final T... items) {
		return new HashSet<T>(Arrays.asList(items));
	}

	public static File[] files(final String... files) {
		final File[] result = new File[files.length];
		for (int i = 0; i < files.length; i++) {
			result[i] = file(files[i]);
		}
		return result;
	}

	public static File file(final String file) {
		return new File(file);
	}

	public static File file(final String pattern, final Object... parameters) {
		// The pattern is filled by String.format; e.g. ("out.%s.html", "EN") gives the file
		// out.EN.html.
		return new File(String.format(pattern, parameters));
	}

	public static int size(final Collection collection) {
		return collection == null ? 0 : collection.size();
	}

	public static int size(final Map map) {
		return map == null ? 0 : map.size();
	}

	/**
	 * Counts recursively: a Collection or Map gives its size, an Object[] sums its elements'
	 * sizes, and anything else, null included, counts as 1; e.g. {a 2-element list, "x", null}
	 * gives 2+1+1 = 4.
	 */
	public static int size(final Object object) {
		if (object instanceof Collection) {
			return size((Collection) object);
		} else if (object instanceof Map) {
			return size((Map) object);
		} else if (object instanceof Object[]) {
			int size = 0;
			for (final Object item : ((Object[]) object)) {
				size += size(item);
			}
			return size;
		}
		return 1;
	}

	/**
	 * Returns true if the container collection contains any of the objects in the contains collection.
	 * 
	 * @param <T>
	 *            the type of id entries
	 * @param container
	 *            the container
	 * @param contained
	 *            the collection of objects contained in the container.
	 * @return true if any of the contained objects is contained in the container collection
	 */
	public static <T> boolean containsAny(final Collection<T> container, final Collection<T> contained) {
		// Stops at the first element of contained found in container; an empty contained gives
		// false.
		for (final T item : contained) {
			if (container.contains(item)) {
				return true;
			}
		}
		return false;
	}
}
