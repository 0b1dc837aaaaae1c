/*
 * Represents one tenant record: identifiers, contact, location and audit fields, plus a
 * PersonNode, group and app lists and two selection flags. Fields are public, and most also have
 * getter and setter pairs that read and write the same field, so direct access and accessors
 * always see the same state. Setters store arguments as given, null included, with no checks.
 */
package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; altering
 * fields or methods changes it and makes streams written before that unreadable.
 */
public class Tenantlist implements Serializable {

    /**
     * Default 1 applies to constructed objects; Java deserialization restores the stored value
     * instead of rerunning this initializer.
     */
    public int type = 1;

    public String provinceId;

    public String tenantId;

    public String logo;

    public String createTime;

    public String contactEmail;

    public String cityId;

    /**
     * Primitive with no initializer, so it reads 0 until setStatus or a direct write changes it;
     * the same holds for maxuser.
     */
    public int status;

    public String updateTime;

    public String tenantName;

    public String id;

    public String updateUserId;

    public String tradeCateId;

    public int maxuser;

    public String contactName;

    public String tradeTypeId;

    public String corpId;

    public String createUserId;

    public String defaultLogo;

    /**
     * Serializing a Tenantlist writes this node and both lists, so they and their elements must be
     * Serializable or null.
     */
    public PersonNode personNode;

    /**
     * These flags have no accessors and default to false, so they are only read or written through
     * the fields.
     */
    public boolean isMainCompany;

    public boolean isCurrSelected;

    public List<GroupData> groupDatas;
    public List<AppData> appDatas;

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceId() {
        return this.provinceId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactEmail() {
        return this.contactEmail;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityId() {
        return this.cityId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantName() {
        return this.tenantName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUpdateUserId() {
        return this.updateUserId;
    }

    public void setTradeCateId(String tradeCateId) {
        this.tradeCateId = tradeCateId;
    }

    public String getTradeCateId() {
        return this.tradeCateId;
    }

    public void setMaxuser(int maxuser) {
        this.maxuser = maxuser;
    }

    public int getMaxuser() {
        return this.maxuser;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactName() {
        return this.contactName;
    }

    public void setTradeTypeId(String tradeTypeId) {
        this.tradeTypeId = tradeTypeId;
    }

    public String getTradeTypeId() {
        return this.tradeTypeId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getCorpId() {
        return this.corpId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserId() {
        return this.createUserId;
    }

}
