/*
 * Response body for fetching cluster results: on top of BaseResponse, it carries a Data object
 * holding the cluster group entries, the page info and a version.
 */
package com.oppo.ocloud.album.cluster;

import com.coloros.cloud.protocol.BaseResponse;

import java.util.List;

public class ReqGetClusterResult extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        private List<ClusterProtocol.GroupEntry> clusterCats;
        private ClusterProtocol.ClusterPage page;
        /**
         * Stays -1 unless setVersion is called, so -1 marks a response whose version was never
         * set.
         */
        private long version = -1;

        public List<ClusterProtocol.GroupEntry> getClusterCats() {
            return clusterCats;
        }

        public ClusterProtocol.ClusterPage getPage() {
            return page;
        }

        public long getVersion() {
            return version;
        }

        public void setClusterCats(List<ClusterProtocol.GroupEntry> cats) {
            this.clusterCats = cats;
        }

        public void setPage(ClusterProtocol.ClusterPage page) {
            this.page = page;
        }

        public void setVersion(long version) {
            this.version = version;
        }

    }
}
