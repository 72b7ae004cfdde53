/*
 * Gives CRM screens access to a printer helper and the current card details.
 */
package com.pelribex.server.mobilephone.crm;

import com.pelribex.print.PrintHelper;
import com.pelribex.server.mobilephone.crm.bean.CardDetailBean;

public interface CrmDeviceProvider {
    PrintHelper getPrinter();

    CardDetailBean getCardDetail();
}
