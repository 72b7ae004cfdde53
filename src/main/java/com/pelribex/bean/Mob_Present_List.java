/*
 * Holds one item row as sixteen string fields: identifiers, code, name, unit, several flags, a
 * price-like Pr3, a fee, a reason id and two pairs of quantities. Every field is a String with a
 * plain getter and setter, so flags and amounts compare as text, and numeric work needs parsing by
 * the caller. The class can be built empty or filled at once by the sixteen-argument constructor.
 */
package com.pelribex.bean;

public class Mob_Present_List {
    private String GUID;
    private String ID;
    private String ItemCode;
    private String Name;
    private String UnitID;
    private String UnitName;
    private String ProfMode;
    private String ItemFlg;
    private String SMItemFlg;
    private String Pr3;
    /**
     * Stored as text like every other field here, including the flags and Pr3, so an equality test
     * against "1" and one against "1.0" give different results.
     */
    private String CMakeFee;
    private String FreeReasID;
    /**
     * The class never links Qty and SQty to CQtyNew and CSQtyNew. Keeping the two pairs consistent
     * is up to whoever sets them.
     */
    private String Qty;
    private String SQty;
    private String CQtyNew;
    private String CSQtyNew;

    /**
     * Each argument is assigned to the field in the same position. Because all sixteen are
     * Strings, swapping two neighbors such as qty and sQty still compiles but stores the values in
     * the wrong fields.
     */
    public Mob_Present_List(String guid, String id, String itemCode, String name, String unitId, String unitName,
            String profMode, String itemFlg, String smItemFlg, String pr3, String cMakeFee, String freeReasId,
            String qty, String sQty, String cQtyNew, String csQtyNew) {
        GUID = guid;
        ID = id;
        ItemCode = itemCode;
        Name = name;
        UnitID = unitId;
        UnitName = unitName;
        ProfMode = profMode;
        ItemFlg = itemFlg;
        SMItemFlg = smItemFlg;
        Pr3 = pr3;
        CMakeFee = cMakeFee;
        FreeReasID = freeReasId;
        Qty = qty;
        SQty = sQty;
        CQtyNew = cQtyNew;
        CSQtyNew = csQtyNew;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public Mob_Present_List() {}

    public String getCQtyNew() {
        return CQtyNew;
    }

    public void setCQtyNew(String cQtyNew) {
        CQtyNew = cQtyNew;
    }

    public String getCSQtyNew() {
        return CSQtyNew;
    }

    public void setCSQtyNew(String csQtyNew) {
        CSQtyNew = csQtyNew;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }

    public String getSQty() {
        return SQty;
    }

    public void setSQty(String sQty) {
        SQty = sQty;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String guid) {
        GUID = guid;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }

    public String getUnitID() {
        return UnitID;
    }

    public void setUnitID(String unitId) {
        UnitID = unitId;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public String getProfMode() {
        return ProfMode;
    }

    public void setProfMode(String profMode) {
        ProfMode = profMode;
    }

    public String getItemFlg() {
        return ItemFlg;
    }

    public void setItemFlg(String itemFlg) {
        ItemFlg = itemFlg;
    }

    public String getPr3() {
        return Pr3;
    }

    public void setPr3(String pr3) {
        Pr3 = pr3;
    }

    public String getCMakeFee() {
        return CMakeFee;
    }

    public void setCMakeFee(String cMakeFee) {
        CMakeFee = cMakeFee;
    }

    public String getSMItemFlg() {
        return SMItemFlg;
    }

    public void setSMItemFlg(String smItemFlg) {
        SMItemFlg = smItemFlg;
    }

    public String getFreeReasID() {
        return FreeReasID;
    }

    public void setFreeReasID(String freeReasId) {
        FreeReasID = freeReasId;
    }
}
