/*
 * Holds CHATSCREEN_ACTIVITY, a shared static int whose value is 1.
 */
package com.alvarex.game.flipcard.chat;

public class FlipcardChatConstants {

    public static int CHATSCREEN_ACTIVITY = 1;
}
