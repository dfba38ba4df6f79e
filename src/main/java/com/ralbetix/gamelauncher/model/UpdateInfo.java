/*
 * Carries two string values, a data change date and a current version code, through plain getters
 * and setters with no parsing, checks or defaults other than null.
 */
package com.ralbetix.gamelauncher.model;

public class UpdateInfo {
    private String dataChangeDate;
    private String currentVersionCode;

    public String getCurrentVersionCode() {
        return this.currentVersionCode;
    }

    public String getDataChangeDate() {
        return this.dataChangeDate;
    }

    public void setCurrentVersionCode(final String currentVersionCode) {
        this.currentVersionCode = currentVersionCode;
    }

    public void setDataChangeDate(final String dataChangeDate) {
        this.dataChangeDate = dataChangeDate;
    }
}
