package com.quatatra.jti.app.DataBase;

/**
 * The shelf grid of a POS material. Gson fills the fields.
 */
public class Planogram {
    public int PlanogramId;
    public int PlanogramPOSMaterial;
    public int PlanogramRows;
    public int PlanogramColumns;
}
