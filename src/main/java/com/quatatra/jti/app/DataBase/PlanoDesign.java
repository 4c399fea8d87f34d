package com.quatatra.jti.app.DataBase;

/**
 * The product designed for one cell of a planogram. Gson fills the fields.
 */
public class PlanoDesign {
    public int PlanoDesignId;
    public int PlanoDesignPlanogram;
    public int PlanoDesignCigarette;
    public String PlanoDesignType;
    public int PlanoDesignRow;
    public int PlanoDesignColumn;
}
