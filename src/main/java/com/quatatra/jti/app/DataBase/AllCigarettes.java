package com.quatatra.jti.app.DataBase;

/**
 * Any product, of the company or another, as GetAllProducts sends it. Gson fills the fields.
 */
public class AllCigarettes {
    public int CigarettesId;
    public String CigarettesName;
    public String CigarettesCode;
    public String CigarettesImage;
    public String CigarettesCompany;
}
