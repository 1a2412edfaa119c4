/*
 * Moves keyboard focus through a fixed array of components in array order, wrapping from the last
 * to the first and back. Components are matched by identity, and the first entry is both the first
 * and the default component.
 */
package de.valmevel.test.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Title: MyFocusTraversalPolicy
 * Description: Moves the focus through the given components in their order
 * 
 */

public class MyFocusTraversalPolicy extends FocusTraversalPolicy {

    private final Component[] order;

    public MyFocusTraversalPolicy(Component[] order) {
        this.order = order;
    }

    private int indexOf(Component component) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == component) return i;
        }
        return -1;
    }

    @Override
    public Component getComponentAfter(Container root, Component component) {
        // A component that is not in the array gives -1, so (-1 + 1) % length yields the first
        // entry; after the last of three, (2 + 1) % 3 wraps to 0.
        return order[(indexOf(component) + 1) % order.length];
    }

    @Override
    public Component getComponentBefore(Container root, Component component) {
        int i = indexOf(component);
        // Both index 0 and an unknown component (-1) wrap to the last entry; otherwise this is the
        // entry before.
        return order[(i <= 0 ? order.length : i) - 1];
    }

    @Override
    public Component getFirstComponent(Container root) { return order[0]; }

    @Override
    public Component getLastComponent(Container root) { return order[order.length - 1]; }

    @Override
    public Component getDefaultComponent(Container root) { return order[0]; }
}
