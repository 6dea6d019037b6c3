/*
 * Callback of two methods, each taking a boxed Boolean.
 */
package com.nearme.clouddisk.transferInterface;

public interface SendFirstFragmentListener {

    public void selectAll(Boolean selectAllisTag);

    public void sentStatusFirst(Boolean disableSelect);
}
