package com.velranex.trackd.DataModels;

/**
 * One department in the department pickers. The accessor names mix cases (setdeptid/getdeptid,
 * setCurrentdept/getcurrentdept) exactly as the callers use them. currentdept is "yes" for the
 * department now selected and "no" otherwise.
 */
public class Department {

    private String deptid;
    private String deptName;
    /**
     * The department's compliance flag, passed on as the "isComp" extra.
     */
    private String isComp;
    private String currentdept;

    public String getdeptid() {
        return deptid;
    }

    public void setdeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getdeptName() {
        return deptName;
    }

    public void setdeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getIsComp() {
        return isComp;
    }

    public void setIsComp(String isComp) {
        this.isComp = isComp;
    }

    public String getcurrentdept() {
        return currentdept;
    }

    public void setCurrentdept(String currentdept) {
        this.currentdept = currentdept;
    }
}
