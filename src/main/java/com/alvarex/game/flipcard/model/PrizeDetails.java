package com.alvarex.game.flipcard.model;

import java.util.List;

/**
 * Firebase maps the node under prize/<month>/<prizeName> onto this class, so field and getter
 * names must match the database keys.
 */
public class PrizeDetails {

    public int maxWinners;
    public String prizePictureURL;
    /**
     * Null when the node has no winners yet. addUserToWinList replaces it with an empty list
     * before counting.
     */
    public List<String> winnersIdList;

    public String getPrizePictureURL() {
        return prizePictureURL;
    }

    public void setPrizePictureURL(String prizePictureURL) {
        this.prizePictureURL = prizePictureURL;
    }

    public int getMaxWinners() {
        return maxWinners;
    }

    public void setMaxWinners(int maxWinners) {
        this.maxWinners = maxWinners;
    }

    public List<String> getWinnersIdList() {
        return winnersIdList;
    }

    public void setWinnersIdList(List<String> winnersIdList) {
        this.winnersIdList = winnersIdList;
    }
}
