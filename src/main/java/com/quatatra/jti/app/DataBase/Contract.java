package com.quatatra.jti.app.DataBase;

/**
 * An outlet's contract; rental routes visit only outlets whose contract exists. Gson fills the fields.
 */
public class Contract {
    public int ContractId;
    public int ContractOutlet;
    public String ContractEndDate;
    public boolean ContractExeclusivity;
    public boolean ContractExist;
}
