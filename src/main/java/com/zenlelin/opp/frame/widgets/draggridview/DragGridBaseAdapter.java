package com.zenlelin.opp.frame.widgets.draggridview;

/**
 * Callbacks used by a drag grid to move items and hide the dragged cell.
 */
public interface DragGridBaseAdapter {
    /**
     * reorder items
     *
     * @param oldPosition
     * @param newPosition
     */
    public void reorderItems(int oldPosition, int newPosition);

    /**
     * set the hide item
     *
     * @param hidePosition
     */
    public void setHideItem(int hidePosition);
}
