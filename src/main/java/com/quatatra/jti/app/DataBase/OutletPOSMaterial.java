package com.quatatra.jti.app.DataBase;

/**
 * How many of one POS material an outlet holds. Gson fills the fields.
 */
public class OutletPOSMaterial {
    public int OutletPOSMaterialId;
    public int OutletPOSMaterialOutlet;
    public int OutletPOSMaterialPOSMaterial;
    public int OutletPOSMaterialCount;
}
