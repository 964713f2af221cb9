package com.elravo.fzmobile.common;

/**
 * Player details an observer may supply (FzObserver.getPlayerInfo); no observer here fills any.
 */
public class PlayerInfo {
}
