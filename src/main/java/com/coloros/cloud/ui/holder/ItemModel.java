package com.coloros.cloud.ui.holder;

/**
 * Model of a view item
 */
public abstract class ItemModel<D> {

    protected D data;

    public ItemModel(D data) {
        this.data = data;
    }

    /**
     * Replaces the data in place, so the same model object can be reused.
     */
    public void setData(D data) {
        this.data = data;
    }

    /**
     * @return the class of data, should be {@code D.class}
     */
    protected abstract Class getDataClass();

}
