package com.quatatra.jti.app.DataBase;

/**
 * Pairs an outlet with a supplier. Gson fills the fields.
 */
public class OutletSupplier {
    public int OutletSupplierId;
    public int OutletSupplierOutlet;
    public int OutletSupplierSupplier;
}
