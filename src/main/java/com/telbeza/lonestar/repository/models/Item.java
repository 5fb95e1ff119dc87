/*
 * A tree node: each entry nests further entries through items to whatever depth the JSON has.
 * Flags such as Locked are kept as strings, not booleans.
 */
package com.telbeza.lonestar.repository.models;

import java.util.List;

/**
 * One entry of a contents JSON file as read by Parser. Field names match the JSON keys, and
 * "items" holds the nested entries (null when the key is absent or null).
 */
public class Item {
    public String Locked;
    public String TargetId;
    public String Anchor;
    public String Name;
    public String Type;
    public List<Item> items;
    public String hiddenId;
    public String IconName;
}
