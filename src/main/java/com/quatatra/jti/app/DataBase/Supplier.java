/*
 * Holds one supplier; the constructor copies its id, name and int type unchanged, with no checks.
 */
package com.quatatra.jti.app.DataBase;

/**
 * A supplier an outlet buys from.
 */
public class Supplier {
    public int SupplierId;
    public String SupplierName;
    public int SupplierType;

    public Supplier(int _SupplierId, String _SupplierName, int _SupplierType) {
        SupplierId = _SupplierId;
        SupplierName = _SupplierName;
        SupplierType = _SupplierType;
    }
}
