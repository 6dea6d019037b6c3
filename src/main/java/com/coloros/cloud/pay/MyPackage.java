/*
 * Response type that wraps one package record in its data field. The nested Package holds price,
 * quota, pay channel, pay code and time values, with getters for every field and setters for all
 * but countryCode, currencyName and isLocal.
 */
package com.coloros.cloud.pay;

import com.coloros.cloud.protocol.BaseResponse;

public class MyPackage extends BaseResponse {

    /**
     * Package is an inner (non-static) class, so creating one directly needs an enclosing
     * MyPackage instance.
     */
    public class Package {
        private String countryCode;
        private long createTime;
        private String currencyName;
        private long expireTime;
        private int id;
        private int isAuto;
        /**
         * Starts at 1, so a record that never has this field assigned counts as local; isLocal()
         * is true only for exactly 1, so 0 or 2 both mean not local.
         */
        private int isLocal = 1;//默认是1
        private String name;
        private int packageId;
        private String payChannel;
        private int payCode;
        private int price;
        private int quota;
        private String remark;

        public String getCountryCode() {
            return countryCode;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public int getId() {
            return id;
        }

        public int getIsAuto() {
            return isAuto;
        }

        /**
         * Returns the raw integer flag, while isLocal() reduces the same field to a test against
         * 1.
         */
        public int getLocal() {
            return isLocal;
        }

        public String getName() {
            return name;
        }

        public int getPackageId() {
            return packageId;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public int getPayCode() {
            return payCode;
        }

        public int getPrice() {
            return price;
        }

        public int getQuota() {
            return quota;
        }

        public String getRemark() {
            return remark;
        }

        /**
         * For example, a flag of 1 gives true, and a flag of 0 or any other value gives false.
         */
        public boolean isLocal() {
            return isLocal == 1;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsAuto(int isAuto) {
            this.isAuto = isAuto;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPackageId(int packageId) {
            this.packageId = packageId;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public void setPayCode(int payCode) {
            this.payCode = payCode;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setQuota(int quota) {
            this.quota = quota;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Stays null until setData runs or the field is filled some other way; getData returns it as
     * it is, so callers must check for null.
     */
    private Package data;

    public Package getData() {
        return data;
    }

    public void setData(Package data) {
        this.data = data;
    }
}
