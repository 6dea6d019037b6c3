/*
 * Plain holder for a cloud push message. CloudUtils.fromJson in CloudPushService fills it from the
 * push JSON, and the push handlers read it. module, op and action choose the route: for example,
 * op "pushWithTemplate", or module "ai" with op "cluster_start". Content carries per-message data
 * such as the template code, the time stamp and the target package.
 */
package com.coloros.cloud.push;

/**
 * @Description 云服务消息体
 */
public class CloudMessage {
    /**
     * Routing keys: CloudPushService checks op and action, and AiPushHandler checks module and
     * then op.
     */
    private String module;
    private String op;
    private String action;
    private Content content;

    public String getAction() {
        return action;
    }

    public Content getContent() {
        return content;
    }

    public String getModule() {
        return module;
    }

    public String getOp() {
        return op;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOp(String op) {
        this.op = op;
    }

    @Override
    public String toString() {
        // Content does not override toString, so the content part prints as the default class name
        // and hash, not as its fields.
        return "module:" + module + ",content:" + content + ",op:" + op + ",action:" + action;
    }

    /**
     * Declared as a non-static inner class of CloudMessage.
     */
    public class Content {
        Long groupId;
        String user;
        boolean hasNew;
        String ticket;
        String groupName;

        String param;
        /**
         * Both must be non-empty before CloudPushService starts a TemplatePushTask, which sends
         * them as "templateCode" and "timeStamp".
         */
        String timeStamp;
        String version;
        String templateCode;
        /**
         * Compared with the app's package name to decide whether a log-upload request is meant for
         * this app.
         */
        private String tracePkg;

        public Long getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getParam() {
            return param;
        }

        public String getTemplateCode() {
            return templateCode;
        }

        public String getTicket() {
            return ticket;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getTracePkg() {
            return tracePkg;
        }

        public String getUser() {
            return user;
        }

        public String getVersion() {
            return version;
        }

        public boolean isHasNew() {
            return hasNew;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setHasNew(boolean hasNew) {
            this.hasNew = hasNew;
        }

        public void setTemplateCode(String templateCode) {
            this.templateCode = templateCode;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setTracePkg(String tracePkg) {
            this.tracePkg = tracePkg;
        }

        public void setUser(String user) {
            this.user = user;
        }
    }
}
