package com.quatatra.jti.app.DataBase;

/**
 * A route type; its flags choose the steps of an outlet visit. Gson fills the fields.
 */
public class RouteType {
    public int RouteTypeId;
    public String RouteTypeName;
    public boolean RouteTypeCheckStock;
    public boolean RouteTypeCheckPOSMaterial;
    public boolean RouteTypePlanogram;
    public boolean RouteTypeDeliverables;
    public boolean RouteTypeVisuals;
    public boolean RouteTypeOutletCategory;
    public boolean RouteTypeSales;
    public boolean RouteTypeRental;
    public boolean RouteTypeVisibility;
}
