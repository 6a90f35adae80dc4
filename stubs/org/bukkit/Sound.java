// Part of the stand-in for the Paper server: the sounds NexAC plays.
package org.bukkit;

public enum Sound {
    BLOCK_CONDUIT_ACTIVATE, BLOCK_NOTE_BLOCK_CHIME, ENTITY_ENDERMAN_TELEPORT, ENTITY_ITEM_FRAME_ROTATE_ITEM
}
