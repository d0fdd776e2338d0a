/*
 * Models a group-list reply for Gson: the @SerializedName annotations map upper-case JSON keys
 * such as PARAM, ERRORCODE and GROUPLIST onto camel-case fields. Each GroupList entry carries its
 * own id and its parent's id, so callers can link entries into a tree by matching parentId to
 * groupId.
 */
package com.melbetra.forest.monitor.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CargroupBean {
    @SerializedName("PARAM")
    private Param param;

    public Param getParam(){
        return param;
    }

    /**
     * The only setter in these classes; it lets a caller replace or clear the whole Param block
     * after parsing.
     */
    public void setParam(Param param) {
        this.param = param;
    }

    public static class Param {

        @SerializedName("ERRORCODE")
       private int errorCode;
        @SerializedName("GROUPLIST")
       private List<GroupList> groupList;

        public int getErrorCode() {
            return errorCode;
        }

        public List<GroupList> getGroupList() {
            return groupList;
        }

        @Override
        public String toString() {
            return "Param [ERRORCODE=" + errorCode + ", GROUPLIST="
                    + groupList + "]";
        }

        public static class GroupList {
            /**
             * groupType has no getter and is reachable only through toString.
             */
            @SerializedName("GROUPTYPE")
            private int groupType;//分组类型
            @SerializedName("GROUPID")
            private String groupId;//分组ID
            @SerializedName("PARENTID")
            private String parentId;//父节点ID
            @SerializedName("GROUPNAME")
            private String groupName;//分组名

            public String getGroupId() {
                return groupId;
            }

            public String getParentId() {
                return parentId;
            }

            public String getGroupName() {
                return groupName;
            }

            @Override
            public String toString() {
                return "GroupList [GROUPTYPE=" + groupType + ", GROUPID="
                        + groupId + ", PARENTID=" + parentId + ", GROUPNAME="
                        + groupName + "]";
            }

        }
    }
}
