/*
 * Builds fixed responses for the two recharge steps, the pre-charge and the real charge.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.bean.PreChargeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.RealChargeResponseBean;

public class PreChargeDemo extends BaseResponseBean {

    public static PreChargeResponseBean getPreChargeBean(){
        PreChargeResponseBean bean = new PreChargeResponseBean();
        bean.setMcId("1002");
        bean.setSerino("M201606271621C");
        // Same amount as the real-charge result below.
        bean.setOperationMoney("100");

        return bean;
    }

    public static RealChargeResponseBean getRealChargeBean(){
        RealChargeResponseBean bean = new RealChargeResponseBean();

        // 22050.5 equals QueryCardDemo's balance of 21950.5 plus the operation money of 100 set
        // below.
        bean.setLeftMoney("22050.5");
        bean.setOperationMoney("100");

        return bean;
    }

}
