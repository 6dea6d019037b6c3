/*
 * Clears the jump-state flag that ClearButtonHelper.setDrawables raises; setDrawables posts this
 * task after it changes the drawables.
 */
package com.heytap.nearx.uikit.edithint;

class ResetJumpStateTask implements Runnable {
    final ClearButtonHelper owner;

    ResetJumpStateTask(ClearButtonHelper clearButtonHelper) {
        this.owner = clearButtonHelper;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.editText.setJumpStateChanged(false);
    }
}
