/*
 * Carries the list of search types for a CRM information request; setSearchType stores the
 * caller's list itself, not a copy.
 */
package com.pelribex.server.mobilephone.crm.bean;

import java.util.List;

public class CrmInforRequestBean {

    private List<String> searchType;

    public void setSearchType(List<String> searchType) {
        this.searchType = searchType;
    }
}
