/*
 * A raw ArrayList of Placement items that also holds row and column counts. addPlacement creates,
 * appends and returns a new item. find scans a snapshot array and returns the first item whose
 * anchor and alignment are the same constants, or null.
 */
package app.access;

import java.util.ArrayList;

public class PlacementList extends ArrayList
{
    private int   rowCount;
    private int   columnCount;

    public Placement addPlacement(Anchor position, Alignment alignment)
    {
        Placement placementItem = new Placement(position, alignment);
        add(placementItem);
        return placementItem;
    }

    public Placement find(Anchor position, Alignment alignment)
    {
        for(Object o : this.toArray())
        {
            // The cast expects only Placements in the list, so any other element added through the
            // inherited add throws ClassCastException here.
            Placement item = (Placement)o;
            if(item.getPosition() == position && item.getAlignment() == alignment)
                return item;
        }

        return null;
    }

    public int getColumnCount() { return columnCount; }
    public int getRowCount() { return rowCount; }

    public void setColumnCount(int columnCount) { this.columnCount = columnCount; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
}
