package com.ixlarel.alsfw.zhaopian.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo/redo history: a list of steps and the position of the last applied one (-1 = none).
 */
public class EditStack<T> {
    private final List<T> items = new ArrayList<>();
    private int position = -1;

    /**
     * Drops the steps after the position (the redo ones), then appends the new step.
     */
    public void push(T item) {
        while (items.size() > position + 1) {
            items.remove(items.size() - 1);
        }
        items.add(item);
        position = items.size() - 1;
    }

    public T current() {
        return items.get(position);
    }

    public boolean canStep(boolean undo) {
        return undo ? position >= 0 : position < items.size() - 1;
    }

    public void stepBack() {
        if (position >= 0) {
            position--;
        }
    }

    /**
     * Steps back and returns the step now applied, or null when none is left.
     */
    public T undo() {
        stepBack();
        return position >= 0 ? items.get(position) : null;
    }

    public T redo() {
        position++;
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }
}
