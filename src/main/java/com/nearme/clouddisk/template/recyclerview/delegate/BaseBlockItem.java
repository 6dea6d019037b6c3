/*
 * Generic base for one list entry: holds replaceable data of type D and an enabled flag that
 * starts true, and names its layout class. isSpanFull returns false unless a subclass overrides
 * it.
 */
package com.nearme.clouddisk.template.recyclerview.delegate;

public abstract class BaseBlockItem<D> {

    protected D mData;
    private boolean mIsEnable = true;

    public BaseBlockItem(D data) {
        mData = data;
    }

    abstract public Class getBlockLayoutClazz();

    public D getData() {
        return mData;
    }
    
    public void setData(D data) {
        mData = data;
    }
    
    public boolean isEnable() {
        return mIsEnable;
    }
    
    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }

    public boolean isSpanFull() {
        return false;
    }
}
