package com.coloros.cloud.activity;

/**
 * Main-thread end of SpaceFamilyFetchTask. It hides the loading dialog, handles the error code,
 * then refreshes the space per module, the family share and buy-space state. It is skipped if the activity is gone.
 */
class FamilyGroupResultTask extends StorageSettingsActivityNew.ValueHolder {
    final SpaceFamilyFetchTask owner;

    FamilyGroupResultTask(SpaceFamilyFetchTask owner, String value, int errorCode, boolean familyShared) {
        super(value, errorCode, familyShared);
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.activity.isActivityAlive()) {
            return;
        }
        owner.activity.hideLoadingDialog();
        owner.activity.dealErrorResponse(getValue());
        owner.activity.updatePreference();
        owner.activity.updateFamilyPreference();
        owner.activity.updateBuySpaceTitle();
    }
}
