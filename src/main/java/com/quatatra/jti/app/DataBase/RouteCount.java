package com.quatatra.jti.app.DataBase;

/**
 * The number of routes the server holds for a driver. Gson fills the field.
 */
public class RouteCount {
    public int Routecount;
}
