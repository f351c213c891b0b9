package com.dratanex.suite.apps.organizer.gridview;

/**
 * Lets a drag-and-drop grid move items, ask whether a position may move, and read its column
 * count.
 */
public interface DynamicGridAdapterInterface {

    /**
     * Reorder items
     *
     * @param originalPosition current position of the item
     * @param newPosition      new position of the item
     */
    public void reorderItems(final int originalPosition, final int newPosition);

    /**
     * Notify adapter if the item can be reordered or not
     */
    public boolean canReorder(final int position);

    /**
     * Return amount of columns (used for width calculation)
     */
    public int getColumnCount();
}
