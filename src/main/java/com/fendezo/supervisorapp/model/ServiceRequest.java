/*
 * Holds one service request row whose camelCase JSON keys match the field names: two ids, a name,
 * a type and four boolean flags named for editability, payability and removability. All fields are
 * set together by the one constructor and then read or changed through plain accessors.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceRequest {

    @SerializedName("serviceRequestId")
    @Expose
    private int serviceRequestId;
    @SerializedName("serviceId")
    @Expose
    private int serviceId;
    @SerializedName("serviceName")
    @Expose
    private String serviceName;
    @SerializedName("serviceType")
    @Expose
    private String serviceType;
    @SerializedName("serviceIsEditable")
    @Expose
    private boolean serviceIsEditable;
    @SerializedName("providerIsEditable")
    @Expose
    private boolean providerIsEditable;
    /**
     * The JSON key keeps the is prefix, so the server must send isPayable, not payable;
     * isRemovable works the same way.
     */
    @SerializedName("isPayable")
    @Expose
    private boolean isPayable;
    @SerializedName("isRemovable")
    @Expose
    private boolean isRemovable;

    /**
     * Arguments follow the field order: ids, then name, then type, then the four flags. Swapping
     * two booleans still compiles, so keep the order at call sites. With no no-arg constructor,
     * Gson builds instances without running this one.
     */
    public ServiceRequest(int serviceRequestId, int serviceId, String serviceName, String serviceType, boolean serviceIsEditable, boolean providerIsEditable, boolean isPayable, boolean isRemovable) {
        this.serviceRequestId = serviceRequestId;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
        this.serviceIsEditable = serviceIsEditable;
        this.providerIsEditable = providerIsEditable;
        this.isPayable = isPayable;
        this.isRemovable = isRemovable;
    }


    public int getServiceRequestId() {
        return serviceRequestId;
    }

    public void setServiceRequestId(int serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isServiceIsEditable() {
        return serviceIsEditable;
    }

    public void setServiceIsEditable(boolean serviceIsEditable) {
        this.serviceIsEditable = serviceIsEditable;
    }

    public boolean isProviderIsEditable() {
        return providerIsEditable;
    }

    public void setProviderIsEditable(boolean providerIsEditable) {
        this.providerIsEditable = providerIsEditable;
    }

    /**
     * Bean-style getter over a field that already starts with is, hence the doubled prefix; tools
     * that derive property names from getters see isPayable.
     */
    public boolean isIsPayable() {
        return isPayable;
    }

    public void setIsPayable(boolean isPayable) {
        this.isPayable = isPayable;
    }

    public boolean isIsRemovable() {
        return isRemovable;
    }

    public void setIsRemovable(boolean isRemovable) {
        this.isRemovable = isRemovable;
    }
}
