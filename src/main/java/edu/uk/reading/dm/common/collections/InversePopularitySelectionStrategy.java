/*
 * Draws values at random in proportion to a fixed initial weight, scaled down by how often each
 * value appeared among the last five selections. Values get dense integer ids in the input map's
 * iteration order, and every per-value array is indexed by those ids. Each update method
 * recomputes current weights from the initial weights and the popularity histogram, then rebuilds
 * cumulative thresholds. selectValue draws against those thresholds, so it returns null until an
 * update has run.
 */
package edu.uk.reading.dm.common.collections;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InversePopularitySelectionStrategy<T> implements ElementSelectionStrategy<T> {
    /**
     * Number of recent selections remembered; a value picked k times in that window gets weight
     * factor 1 - k/5.
     */
    public static final int POPULARITY_QUEUE_SIZE = 5;
    private double[] zeros = null;
    private static final Random random = new Random();
    private Map<T, Integer> idMapper;
    private Map<Integer, T> valueMapper;

    /**
     * -1 means no known last selection, either none yet or the last value was not in the mapping.
     */
    private int lastSelectedIdx = -1;
    private double[] initialWeights = null;
    private double[] currentWeights = null;
    private double[] thresholds = null;
    private double maxWeight = 0;
    private final LinkedList<Integer> popularityQueue;
    private double[] popularityHistogram = null;

    public InversePopularitySelectionStrategy(Map<T, Double> potentialValuesWeights) {
        this.idMapper = new LinkedHashMap<T, Integer>();
        this.valueMapper = new LinkedHashMap<Integer, T>();
        this.popularityQueue = new LinkedList<Integer>();

        // generate internal id mappings
        populateMappers(potentialValuesWeights);

        // reset count arrays
        resetZeros();
        // These resets need idMapper filled and zeros sized first, because they allocate
        // idMapper.size() slots and copy zeros over them.
        this.initialWeights = resetVariable(initialWeights);
        this.currentWeights = resetVariable(currentWeights);
        this.popularityHistogram = resetVariable(popularityHistogram);
        this.thresholds = resetVariable(thresholds);

        // initial
        populateInitialWeights(potentialValuesWeights);
    }

    private void populateMappers(Map<T, Double> potentialValuesWeights) {
        for(T item : potentialValuesWeights.keySet()) {
            int id = idMapper.size();
            idMapper.put(item, id);
            valueMapper.put(id, item);
        }
    }

    private void populateInitialWeights(Map<T, Double> potentialValuesWeights) {
        for(Map.Entry<T, Double> item : potentialValuesWeights.entrySet()) {
            int id = idMapper.get(item.getKey());
            initialWeights[id] = item.getValue();
        }
    }

    private double[] resetVariable(double[] variable) {
        if (variable == null) {
            variable = new double[ idMapper.size() ];
        }
        System.arraycopy(zeros, 0, variable, 0, variable.length);
        return variable;
    }

    private void resetZeros() {
        this.zeros = new double[ idMapper.size() ];
        for(int i = 0; i < zeros.length; i ++) {
            zeros[i] = 0;
        }
    }

    @Override
    public void updateLastSelectedValue(T lastSelectedValue) {
        Integer idx = idMapper.get(lastSelectedValue);
        // An unknown value is stored as -1; it still takes a slot in the popularity window and
        // pushes out an older pick, but is not counted.
        if(idx == null) { idx = -1; }
        this.lastSelectedIdx = idx;

        // update popularity
        popularityQueue.add(idx);
        if(popularityQueue.size() > POPULARITY_QUEUE_SIZE) {
            popularityQueue.remove();
        }
        // The histogram is rebuilt from the whole window each time; for a window of [2, 2, 0],
        // histogram[2] is 2 and histogram[0] is 1.
        popularityHistogram = resetVariable(popularityHistogram);
        for(Integer element : popularityQueue) {
            if(element == null || element < 0) { continue; }
            popularityHistogram[element] += 1.0;
        }
    }

    private void computeWeighs() {
        for(int i = 0; i < currentWeights.length; i ++) {
            currentWeights[i] = getPopularityWeight(i) * initialWeights[i];
        }
    }

    private void computeThresholds() {
        double sum = 0;
        for(int i = 0; i < currentWeights.length; i ++) {
            sum += currentWeights[i];
            thresholds[i] = sum;
        }
        maxWeight = sum;
    }

    private void computeDisabledValues(Collection<T> disabledElements) {
        for(T entry : disabledElements) {
            Integer idx = idMapper.get(entry);
            if(idx != null) {
                currentWeights[idx] = 0;
            }
        }
        // In both disabling updates the last selection also gets weight zero, so it cannot be
        // drawn twice in a row; updateSelection skips this step.
        if(lastSelectedIdx >= 0) {
            currentWeights[lastSelectedIdx] = 0;
        }
    }

    private double getPopularityWeight(int idx) {
        if(idx >= 0) {
            // For a value seen twice in the window, the factor is 1 - 2/5 = 0.6.
            return 1 - popularityHistogram[idx] / POPULARITY_QUEUE_SIZE;
        }
        return 0.0;
    }

    @Override
    public void updateDisabledValues(Collection<T> disabled) {
        computeWeighs();
        computeDisabledValues(disabled);
        computeThresholds();
    }

    @Override
    public void updateEnabledValues(Collection<T> enabled) {
        computeWeighs();
        // Every known value missing from the enabled collection is treated as disabled.
        computeDisabledValues(diff(idMapper.keySet(), enabled));
        computeThresholds();
    }

    private static <T> List<T> diff(Collection<T> l1, Collection<T> l2) {
        List<T> result = new LinkedList<T>(l1);
        result.removeAll(l2);
        return result;
    }
    @Override
    public void updateSelection() {
        computeWeighs();
        computeThresholds();
    }

    private int chooseID(double randomChoice) {
        for(int i = 0; i < thresholds.length; i ++) {
            // Returns the first id whose running sum exceeds the draw, so a zero-weight id shares
            // the previous threshold and never wins. Weights 1, 0, 3 give thresholds 1, 1, 4, and
            // a draw of 2.5 picks id 2.
            if(randomChoice < thresholds[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public T selectValue() {
        // nextDouble lies in [0, 1), so the draw lies in [0, maxWeight); when every weight is
        // zero, no threshold exceeds the draw and null is returned.
        double randomSeed = random.nextDouble() * maxWeight;
        int choice = chooseID(randomSeed);
        if(choice >= 0) {
            return valueMapper.get(choice);
        }
        return null;
    }

    @Override
    public T getLastSelectedValue() {
        if(lastSelectedIdx >= 0) {
            return valueMapper.get(lastSelectedIdx);
        }
        return null;
    }
}
