package com.oppo.usercenter.sdk.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * provide a shared cloud backup related operate api
 */
public class CloudGuideOperateContract {

    /**
     * the key of operate tag for the bundle
     */
    public static final String KEY_EXTRA_OPERATE_TYPE = "EXTRA_OPERATE_TYPE";

    /**
     * the message what tag of cloud operate messages
     */
    public static final int MSG_WHAT_TAG_CLOUD_OPERATE = 808;

    /**
     * cloud interface for query contacts number in and out cloud database
     */
    public interface ICloudQueryInterface {
        /**
         * start the query
         */
        void startQuery();

        /**
         * end query with query data
         *
         * @param queryObject result of the query contact number data
         */
        void endQuery(ContactQuery queryObject);
    }

    /**
     * provide query contact number and cloud number operate interface
     */
    public static class ContactQuery implements Parcelable {
        /**
         * contact number on local db
         */
        public int localNum;

        /**
         * contact number on cloud db
         */
        public int cloudNum;

        /**
         * whether the query action succeeded
         */
        public boolean success;

        /**
         * the operate type tag for query cloud data contact
         */
        public static final String OPERATE_TYPE_QUERY_DATA = "OPERATE_TYPE_QUERY_DATA";

        /**
         * the key of result
         */
        public static final String KEY_EXTRA_RESULT_QUERY_CONTACT_DATA = "EXTRA_RESULT_QUERY_CONTACT_DATA";

        /**
         * init
         */
        public ContactQuery() {
        }

        public static final Creator<ContactQuery> CREATOR = new Creator<ContactQuery>() {
            @Override
            public ContactQuery createFromParcel(Parcel in) {
                return new ContactQuery(in);
            }

            @Override
            public ContactQuery[] newArray(int size) {
                return new ContactQuery[size];
            }
        };

        /**
         * whether the query action is valid
         *
         * @return true valid otherwise false
         */
        public boolean isValidate() {
            /**
             * 1,the request is success
             * 2,the query contactData is more than zero
             */
            return success && (localNum > 0) && (cloudNum > 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.success ? 1 : 0));
            dest.writeInt(this.localNum);
            dest.writeInt(this.cloudNum);
        }

        protected ContactQuery(Parcel in) {
            this.success = in.readByte() != 0;
            this.localNum = in.readInt();
            this.cloudNum = in.readInt();
        }
    }

    /**
     * provide cloud guide show state operate
     */
    public static class CloudGuideStatus {
        /**
         * the operate type tag for the cloud show state
         */
        public static final String OPERATE_TYPE_CLOUD_GUIDE_STATUS = "OPERATE_TYPE_CLOUD_GUIDE_STATUS";

        /**
         * the key of result
         */
        public static final String KEY_EXTRA_RESULT_CLOUD_GUIDE_SHOW = "KEY_EXTRA_RESULT_CLOUD_GUIDE_SHOW";

        /**
         * init
         */
        public CloudGuideStatus() {

        }
    }

    /**
     * provide merge strategy operate
     */
    public interface ContactMergeStrategy {
        /**
         * the operate type tag for enable contact
         */
        String OPERATE_TYPE_START_MERGE = "OPERATE_TYPE_START_MERGE";

        /**
         * the merge type for DB contact merge strategy start
         */
        String KEY_EXTRA_START_CONTACT_MERGE_TYPE = "EXTRA_START_CONTACT_MERGE_TYPE";

        /**
         * do not merge
         */
        String KEY_CONTACT_MERGE_TYPE_NONE = "CONTACT_MERGE_TYPE_NONE";

        /**
         * contact need merge with cloud contact if any
         */
        String KEY_CONTACT_MERGE_TYPE_MERGE = "CONTACT_MERGE_TYPE_MERGE";

        /**
         * cover cloud data with local contact
         */
        String KEY_CONTACT_MERGE_TYPE_COVER_CLOUD = "CONTACT_MERGE_TYPE_COVER_CLOUD";

        /**
         * cover local contact with cloud data
         */
        String KEY_CONTACT_MERGE_TYPE_COVER_LOCAL = "CONTACT_MERGE_TYPE_COVER_LOCAL";
    }
}
