/*
 * Holds an outlet the driver creates on the route. Its id is a String, unlike the int OutletId of
 * Outlet, and the constructor copies all thirteen values unchanged.
 */
package com.quatatra.jti.app.DataBase;

/**
 * An outlet the driver adds on the route, queued in tbNewOutlet.
 */
public class NewOutlet {
    public String NewOutletId;
    public String NewOutletName;
    public String NewOutletOwnerName;
    public String NewOutletPhone;
    public String NewOutletCellPhone;
    public String NewOutletAddress;
    public int NewOutletCategoryId;
    /**
     * The supplier is kept as a String, while category, zone and class are int ids.
     */
    public String NewOutletSupplier;
    public int NewOutletZoneId;
    public int NewOutletSequence;
    public int NewOutletClassId;
    /**
     * Longitude comes before latitude, both here and in the constructor's parameters, so callers
     * must pass them in that order.
     */
    public double NewOutletLong;
    public double NewOutletLat;

    public NewOutlet(String _NewOutletId, String _NewOutletName, String _NewOutletOwnerName, String _NewOutletPhone, String _NewOutletCellPhone, String _NewOutletAddress, int _NewOutletCategoryId, String _NewOutletSupplier, int _NewOutletZoneId, int _NewOutletSequence, int _NewOutletClassId, double _NewOutletLong, double _NewOutletLat) {
        NewOutletId = _NewOutletId;
        NewOutletName = _NewOutletName;
        NewOutletOwnerName = _NewOutletOwnerName;
        NewOutletPhone = _NewOutletPhone;
        NewOutletCellPhone = _NewOutletCellPhone;
        NewOutletAddress = _NewOutletAddress;
        NewOutletCategoryId = _NewOutletCategoryId;
        NewOutletSupplier = _NewOutletSupplier;
        NewOutletZoneId = _NewOutletZoneId;
        NewOutletSequence = _NewOutletSequence;
        NewOutletClassId = _NewOutletClassId;
        NewOutletLong = _NewOutletLong;
        NewOutletLat = _NewOutletLat;
    }
}
