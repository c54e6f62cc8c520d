/*
 * Holds one name that never changes; toString() answers the bare name with nothing added.
 */
package com.belrara;

/**
 * A player of the local database: the name that Register stored.
 */
public class Player {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
