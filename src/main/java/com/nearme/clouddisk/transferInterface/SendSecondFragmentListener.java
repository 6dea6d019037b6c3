/*
 * Same two methods as SendFirstFragmentListener, but a separate, unrelated type.
 */
package com.nearme.clouddisk.transferInterface;

public interface SendSecondFragmentListener {
    public void selectAll(Boolean selectAllisTag);

    public void sentStatusFirst(Boolean disableSelect);
}
