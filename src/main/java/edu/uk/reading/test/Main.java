/*
 * Runs the inverse-popularity selection strategy 1000 times over nine weighted IDs. Before each
 * draw, IDs 1 to 7 are passed as disabled. Each pick is printed, counted and fed back as the last
 * selected value, and the counts per ID are printed at the end.
 */
package edu.uk.reading.test;

import edu.uk.reading.dm.common.collections.ElementSelectionStrategy;
import edu.uk.reading.dm.common.collections.InversePopularitySelectionStrategy;
import edu.uk.reading.tools.CommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Main {
    /**
     * LinkedHashMap keeps insertion order, so the histogram prints IDs 1 to 9 in the order they
     * were put.
     */
    private static final Map<String, Double> values = new LinkedHashMap<String, Double>();
    private static final Map<String, Integer> histogram = new LinkedHashMap<String, Integer>();
    static {
        values.put("1", 0.1);
        values.put("2", 0.2);
        values.put("3", 0.3);
        values.put("4", 0.3);
        values.put("5", 0.4);
        values.put("6", 0.4);
        values.put("7", 0.7);
        values.put("8", 0.7);
        values.put("9", 0.7);
        
        for (final String item : values.keySet()) {
            histogram.put(item, 0);
        }
    }
    
    public static void main(final String[] args) {
	  final ElementSelectionStrategy<String> selectionStrategy = new InversePopularitySelectionStrategy<String>(values);
	  for (int i=0; i<1000; i++) {
	      // The disabled list is set again before every draw, and updateLastSelectedValue is
	      // called only after the choice has been counted.
	      selectionStrategy.updateDisabledValues(CommonUtils.tlist("1", "2", "3", "4", "5", "6", "7"));
    	  final String choice = selectionStrategy.selectValue();
          System.out.println("ID: "+choice);
            updateHistogram(choice);
    	  selectionStrategy.updateLastSelectedValue(choice);
	  }
	  
	 
	  System.out.print("Histogram: "+histogram);
	  
    }

    private static void updateHistogram(final String choice) {
        Integer count = histogram.get(choice);
        // A choice not yet in the histogram, such as null, starts at 0 and is added as a new key.
        if (count == null) {
            count = 0;
        }
        count = count + 1;
        histogram.put(choice, count);
    }

}
