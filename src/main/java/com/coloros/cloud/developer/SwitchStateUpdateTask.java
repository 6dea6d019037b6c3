/*
 * Applies the five switch values loaded by LoadSwitchStateTask to the activity's switches, which
 * it reaches through loader.activity. It touches views, which is why the loader posts it to the
 * activity's uiHandler.
 */
package com.coloros.cloud.developer;

class SwitchStateUpdateTask implements Runnable {
    final LoadSwitchStateTask loader;
    private final boolean albumSwitch;
    private final boolean gprsSwitch;
    private final boolean slimSwitch;
    private final boolean unlimit500m;
    private final boolean shareSwitch;

    /**
     * Create a task that applies the loaded switch states.
     *
     * @param loader the loader task
     */
    SwitchStateUpdateTask(LoadSwitchStateTask loader,
                          boolean albumSync, boolean gprsSync, boolean imageSlim,
                          boolean unlimit500m, boolean albumShare) {
        this.loader = loader;
        this.albumSwitch = albumSync;
        this.gprsSwitch = gprsSync;
        this.slimSwitch = imageSlim;
        this.unlimit500m = unlimit500m;
        this.shareSwitch = albumShare;
    }

    @Override
    public void run() {
        loader.activity.albumSwitch.setChecked(albumSwitch);
        loader.activity.albumGprsSwitch.setChecked(gprsSwitch);
        loader.activity.albumSlimmingSwitch.setChecked(slimSwitch);
        // Negated here, so the switch is checked whenever the stored key_gallery_backup_file value
        // is not 0. A stored 1 or a missing key gives unlimit500m false and leaves the switch
        // checked.
        loader.activity.albumUn500mSwitch.setChecked(!unlimit500m);
        loader.activity.albumShareSwitch.setChecked(shareSwitch);
    }
}
