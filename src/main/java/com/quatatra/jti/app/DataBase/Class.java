package com.quatatra.jti.app.DataBase;

/**
 * An outlet class, such as A, B or C.
 */
public class Class {
    public int ClassId;
    public String ClassName;

    public Class(int _ClassId, String _ClassName) {
        ClassId = _ClassId;
        ClassName = _ClassName;
    }
}
