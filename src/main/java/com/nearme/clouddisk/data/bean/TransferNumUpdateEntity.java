/*
 * Carries an updated transfer count, set at construction and held in a public field.
 */
package com.nearme.clouddisk.data.bean;

public class TransferNumUpdateEntity {
    public TransferNumUpdateEntity(int transferNum){
        this.mTransferNum = transferNum;
    }

    public int mTransferNum;
}
