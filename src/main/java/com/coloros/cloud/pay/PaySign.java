/*
 * Response whose data holds a signing status: a pay channel, a general sign flag, and separate
 * local and USD signed flags. Data is an inner class, and localSigned and usdSigned have getters
 * but no setters.
 */
package com.coloros.cloud.pay;

import com.coloros.cloud.protocol.BaseResponse;

public class PaySign extends BaseResponse {

    public class Data {
        private String payChannel;
        private boolean sign;
        private boolean localSigned;
        private boolean usdSigned;

        public String getPayChannel() {
            return payChannel;
        }

        public boolean isLocalSigned() {
            return localSigned;
        }

        public boolean isSign() {
            return sign;
        }

        public boolean isUsdSigned() {
            return usdSigned;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public void setSign(boolean sign) {
            this.sign = sign;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
