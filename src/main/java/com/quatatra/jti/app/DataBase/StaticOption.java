package com.quatatra.jti.app.DataBase;

/**
 * One named option of tbStaticOption. Gson fills the fields.
 */
public class StaticOption {
    public int OptionId;
    public String OptionName;
    public String OptionValue;
}
