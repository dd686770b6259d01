/*
 * Interface for nodes of an expandable list, each carrying its own open flag and an untyped
 * children list.
 */
package com.ly.gjcar.driver.twoview.expandable;

import java.util.List;

/**
 * An item of an expandable list: whether it is open, and its child items (null if it has none).
 * Its toString() is the label shown when it opens.
 */
public interface ItemData {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List getChildren();
}
