/*
 * Response that lists purchasable storage packages. After the data list is set, handleData sorts
 * it by ascending price and splits it into a local-currency group and a second group exposed as
 * USD. For each group it keeps the currency name and renew flag of the last, and so
 * highest-priced, package, and it marks double-currency support when both groups are non-empty.
 * The split-list getters return null until handleData has filled them. The derived fields carry
 * Gson @Expose(serialize = false).
 */
package com.coloros.cloud.pay;

import com.coloros.cloud.protocol.BaseResponse;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PayPackage extends BaseResponse {

    /**
     * Static nested class, so it can be created without a PayPackage instance.
     */
    public static class Package {
        private String countryCode;
        private String createTime;
        private volatile String currencyName;
        private int id;
        /**
         * 1 puts the package in the local group; any other value, including the default 0, puts it
         * in the USD group.
         */
        private int isLocal;
        private String name;
        private int price;
        private String remark;
        private volatile boolean supportRenew;

        public String getCountryCode() {
            return countryCode;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public String getRemark() {
            return remark;
        }

        public boolean isLocal() {
            return isLocal == 1;
        }

        public boolean isSupportRenew() {
            return supportRenew;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * 根据价格对套餐升序排序
     */
    private class PackageComparator implements Comparator {

        /**
         * Orders by price only, returning -1, 0 or 1; for example, 300 against 600 gives -1, so
         * 300 sorts first. Packages with equal prices keep their input order because
         * Collections.sort is stable.
         */
        @Override
        public int compare(Object p1, Object p2) {
            int result = -1;
            if (((Package) p1).getPrice() > ((Package) p2).getPrice()) {
                result = 1;
            } else if (((Package) p1).getPrice() == ((Package) p2).getPrice()) {
                result = 0;
            }
            return result;
        }
    }

    /**
     * handleData sorts this list in place, so the list passed to setData is reordered too.
     */
    private List<Package> data;

    /**
     * Created lazily by handleData and stays null when no package is local.
     */
    @Expose(serialize = false)
    private volatile List<Package> mCurrencyLocalPackages;

    @Expose(serialize = false)
    private volatile List<Package> mCurrencyUSDPackages;
    @Expose(serialize = false)
    private volatile boolean mIsSupportDoubleCurrency;
    /**
     * Overwritten for each local package, so it ends up holding the flag of the highest-priced
     * one.
     */
    private boolean mIsSupportLocalRenew;
    private volatile boolean mIsSupportUsdRenew;
    private String mLocalCurrencyCode;
    private String mUsdCurrencyCode;

    public List<Package> getCurrencyLocalPackages() {
        return mCurrencyLocalPackages;
    }

    public List<Package> getCurrencyUSDPackages() {
        return mCurrencyUSDPackages;
    }

    /**
     * Returns the raw list, which is in price order only after handleData has run.
     */
    public List<Package> getData() {
        if (data == null) {
            return null;
        }
        return data;
    }

    public String getLocalCurrencyCode() {
        return mLocalCurrencyCode;
    }

    public String getUsdCurrencyCode() {
        return mUsdCurrencyCode;
    }

    /**
     * For example, input of local 600, USD 300 and local 100 sorts to 100, 300, 600. That gives a
     * local list of [100, 600] and a USD list of [300], sets double-currency support, and takes
     * the local currency name and renew flag from the 600 package. Null or empty data leaves
     * everything unchanged.
     */
    public synchronized void handleData() {
        if (data != null && data.size() > 0) {
            Collections.sort(data, new PackageComparator());
            for (Package p : data) {
                if (p != null) {
                    if (p.isLocal()) {
                        if (mCurrencyLocalPackages == null) {
                            mCurrencyLocalPackages = new ArrayList<PayPackage.Package>();
                        }
                        mCurrencyLocalPackages.add(p);
                        mIsSupportLocalRenew = p.isSupportRenew();
                        mLocalCurrencyCode = p.getCurrencyName();
                    } else {
                        if (mCurrencyUSDPackages == null) {
                            mCurrencyUSDPackages = new ArrayList<PayPackage.Package>();
                        }
                        mCurrencyUSDPackages.add(p);
                        mIsSupportUsdRenew = p.isSupportRenew();
                        mUsdCurrencyCode = p.getCurrencyName();
                    }
                }
            }

            // Both groups need at least one package; the flag is only ever set to true here, never
            // cleared.
            if (mCurrencyLocalPackages != null && mCurrencyUSDPackages != null) {
                mIsSupportDoubleCurrency = true;
            }
        }
    }
    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean isSupportDoubleCurrency() {
        return mIsSupportDoubleCurrency;
    }

    public boolean isSupportLocalRenew() {
        return mIsSupportLocalRenew;
    }

    public boolean isSupportUsdRenew() {
        return mIsSupportUsdRenew;
    }

    public void setData(List<Package> data) {
        this.data = data;
    }
}
