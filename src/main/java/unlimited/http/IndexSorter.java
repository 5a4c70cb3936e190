package unlimited.http;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the indexes of a list of names, leaving the names where they are.
 */
class IndexSorter {
	/**
	 * Returns the indexes of names in the order of the names, ignoring case.
	 */
	public static int[] sortedIndexes(final String[] names) {
		Integer[] order = new Integer[names.length];
		for (int i = 0; i < names.length; i++) {
			order[i] = Integer.valueOf(i);
		}
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return names[a.intValue()].compareToIgnoreCase(names[b.intValue()]);
			}
		});
		int[] indexes = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			indexes[i] = order[i].intValue();
		}
		return indexes;
	}
}
