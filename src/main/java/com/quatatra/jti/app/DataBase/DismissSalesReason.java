package com.quatatra.jti.app.DataBase;

/**
 * Why an outlet sold nothing; one not for each item stands for every product. Gson fills the fields.
 */
public class DismissSalesReason {
    public int DismissSalesReasonId;
    public String DismissSalesReasonText;
    public boolean DismissSalesReasonForEachItem;
}
