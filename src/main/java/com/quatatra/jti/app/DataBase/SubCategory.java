/*
 * Holds one outlet category row; the constructor copies its id, name, code and parent category id
 * unchanged.
 */
package com.quatatra.jti.app.DataBase;

/**
 * An outlet category.
 */
public class SubCategory {
    public int SubCategoryId;
    public String SubCategoryName;
    public String SubCategoryCode;
    /**
     * The parent category id, kept as a plain int.
     */
    public int SubCategoryCategoryId;

    public SubCategory(int _SubCategoryId, String _SubCategoryName, String _SubCategoryCode, int _SubCategoryCategoryId) {
        SubCategoryId = _SubCategoryId;
        SubCategoryName = _SubCategoryName;
        SubCategoryCode = _SubCategoryCode;
        SubCategoryCategoryId = _SubCategoryCategoryId;
    }
}
