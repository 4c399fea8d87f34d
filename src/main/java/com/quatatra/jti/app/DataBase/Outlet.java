package com.quatatra.jti.app.DataBase;

/**
 * An outlet of the driver's zone. Gson fills the fields.
 */
public class Outlet {
    public int OutletId;
    public String OutletName;
    public String OutletOwnerName;
    public String OutletPhone;
    public String OutletCellPhone;
    public String OutletAddress;
    public int OutletSubCategory;
    public int OutletClassId;
    public int OutletZone;
    public String OutletCode;
    public double outlet_lat;
    public double outlet_long;
}
