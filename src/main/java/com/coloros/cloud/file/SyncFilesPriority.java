/*
 * Plain mutable record of a module name, sync type, priority and state. Its setters store values
 * without checks, and toString prints all four fields.
 */
package com.coloros.cloud.file;

/**
 * 文件同步优先级类
 */
public class SyncFilesPriority{
    /**
     * null, and -1 for the type and priority, mark values that have not been set yet; state starts
     * at 0.
     */
    private String module = null;
    /**
     * Has a setter but no getter, so inside this class it is read only by toString.
     */
    private int syncType = -1;
    private int priority = -1;
    private int state = 0;

    public String getModule(){
        return module;
    }

    public int getPriority(){
        return priority;
    }

    public void setSyncType(int type) {
        this.syncType = type;
    }

    @Override
    public String toString() {
        StringBuilder threshold =
                new StringBuilder(" SyncFilesPriority mModule:").append(module)
                        .append(",mSynctype:").append(syncType)
                        .append(",mPriority:").append(priority)
                        .append(",mState:").append(state);

        return threshold.toString();
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
