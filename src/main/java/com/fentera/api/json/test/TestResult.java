/*
 * Pairs a list of Test records, held as versions, with one shared commonUrl string. Both are
 * stored and returned as given, with no copying and no checks.
 */
package com.fentera.api.json.test;

import com.fentera.po.Test;

import java.io.Serializable;
import java.util.List;

public class TestResult implements Serializable {

    private List<Test> versions;
    private String commonUrl;

    public List<Test> getVersions() {
        return versions;
    }

    public void setVersions(List<Test> versions) {
        this.versions = versions;
    }

    public String getCommonUrl() {
        return commonUrl;
    }

    public void setCommonUrl(String commonUrl) {
        this.commonUrl = commonUrl;
    }

}
