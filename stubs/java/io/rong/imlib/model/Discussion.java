// Stand-in for the IM client library's Discussion model (io.rong.imlib, not served by any registry):
// a group chat with its creator, admins, members and the group's settings.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {

    private String id;
    private String name;
    private String creatorId;
    private List<String> memberIdList = new ArrayList<>();
    private List<String> admins = new ArrayList<>();
    private String seeHistoryMsg;
    private boolean disableWords;
    private boolean commonMembersAddGroupUser;
    private boolean DRCodeAddGroupUser;

    public Discussion() {
    }

    public Discussion(String id, String name, String creatorId, List<String> memberIdList) {
        this.id = id;
        this.name = name;
        this.creatorId = creatorId;
        if (memberIdList != null)
            this.memberIdList = memberIdList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public List<String> getMemberIdList() {
        return memberIdList;
    }

    public void setMemberIdList(List<String> memberIdList) {
        this.memberIdList = memberIdList;
    }

    public List<String> getAdmins() {
        return admins;
    }

    public void setAdmins(List<String> admins) {
        this.admins = admins;
    }

    /** How much history a new member may see (the group setting as the server gives it). */
    public String getSeeHistoryMsg() {
        return seeHistoryMsg;
    }

    public void setSeeHistoryMsg(String seeHistoryMsg) {
        this.seeHistoryMsg = seeHistoryMsg;
    }

    /** Only the creator and admins may talk. */
    public boolean isDisableWords() {
        return disableWords;
    }

    public void setDisableWords(boolean disableWords) {
        this.disableWords = disableWords;
    }

    /** Ordinary members may add people. */
    public boolean isCommonMembersAddGroupUser() {
        return commonMembersAddGroupUser;
    }

    public void setCommonMembersAddGroupUser(boolean commonMembersAddGroupUser) {
        this.commonMembersAddGroupUser = commonMembersAddGroupUser;
    }

    /** People may join through the group's QR code. */
    public boolean isDRCodeAddGroupUser() {
        return DRCodeAddGroupUser;
    }

    public void setDRCodeAddGroupUser(boolean DRCodeAddGroupUser) {
        this.DRCodeAddGroupUser = DRCodeAddGroupUser;
    }
}
