/*
 * Holds one product count of a visit, referring to the visit by its String id and to the product
 * by an int id; the constructor copies all five values unchanged.
 */
package com.quatatra.jti.app.DataBase;

/**
 * The stock of one product counted in one visit.
 */
public class StockQuantity {
    public String StockQuantityId;
    public String StockQuantityVisit;
    public int StockQuantityCigarette;
    public int StockQuantityAmount;
    /**
     * A free-text note stored next to the amount.
     */
    public String StockQuantityComment;

    public StockQuantity(String _StockQuantityId, String _StockQuantityVisit, int _StockQuantityCigarette, int _StockQuantityAmount, String _StockQuantityComment) {
        StockQuantityId = _StockQuantityId;
        StockQuantityVisit = _StockQuantityVisit;
        StockQuantityCigarette = _StockQuantityCigarette;
        StockQuantityAmount = _StockQuantityAmount;
        StockQuantityComment = _StockQuantityComment;
    }
}
