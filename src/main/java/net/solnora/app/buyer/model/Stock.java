/*
 * Holds a seller's stock entry through one constructor and read-only getters, with no setters and
 * no JSON parsing of its own.
 */
package net.solnora.app.buyer.model;

public class Stock {

    private String qStockId;
    private String qSellerId;
    private String qName;
    private String qNote;
    private double qQty;
    private double qPrice;
    private int qStatus;

    /**
     * price and qty arrive as ints and are widened to doubles. Fractional amounts therefore cannot
     * be passed here, even though the getters return double, e.g. 1.5 must be rounded by the
     * caller.
     */
    public Stock(String stockId, String sellerId, String name,
                 int price, int qty,
                 String note, int status) {
        this.qStockId = stockId;
        this.qSellerId = sellerId;
        this.qName = name;
        this.qPrice = price;
        this.qQty = qty;
        this.qNote = note;
        this.qStatus = status;
    }

    public String getStockId() {
        return qStockId;
    }

    public String getSellerId() {
        return qSellerId;
    }

    public String getName() {
        return qName;
    }

    public String getNote() {
        return qNote;
    }

    public double getPrice() {
        return qPrice;
    }

    public double getQty() {
        return qQty;
    }

    public int getStatus() {
        return qStatus;
    }
}
