/*
 * Holds one company product in memory; the constructor fills every field except CigarettesImage,
 * which stays null until a caller sets it.
 */
package com.quatatra.jti.app.DataBase;

/**
 * A product of the company, as tbCigarettes holds it.
 */
public class Cigarettes {
    public int CigarettesId;
    public String CigarettesName;
    public String CigarettesCompany;
    public String CigarettesCode;
    /**
     * The sub-category is an int id, while the company is kept as a String.
     */
    public int CigarettesSubCategory;
    public String CigarettesImage;

    public Cigarettes(int _CigarettesId, String _CigarettesName, String _CigarettesCompany, String _CigarettesCode, int _CigarettesSubCategory) {
        CigarettesId = _CigarettesId;
        CigarettesName = _CigarettesName;
        CigarettesCompany = _CigarettesCompany;
        CigarettesCode = _CigarettesCode;
        CigarettesSubCategory = _CigarettesSubCategory;
    }
}
