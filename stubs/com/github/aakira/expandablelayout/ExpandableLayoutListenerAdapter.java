// Stand-in for the expandable layout library (not served).
package com.github.aakira.expandablelayout;

public class ExpandableLayoutListenerAdapter {

    public void onOpened() {
    }

    public void onClosed() {
    }
}
