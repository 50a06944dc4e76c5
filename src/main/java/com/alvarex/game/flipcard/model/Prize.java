package com.alvarex.game.flipcard.model;

import java.io.Serializable;

/**
 * A prize won on a card. Serializable, so the won prizes survive in the saved instance state.
 */
public class Prize implements Serializable {

    private int cardType;
    private int quantity;
    private String prizeDescription;

    public int getCardType() {
        return cardType;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPrizeDescription() {
        return prizeDescription;
    }
}
