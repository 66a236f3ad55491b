/*
 * Mutable two-level bean. The outer object holds a type tag and a nested value with level, name
 * and server. Every field has a setter, so the bean can be built in code and serialized as well as
 * parsed. level is a primitive int, so it is 0 until set.
 */
package com.dalmero.comment.statservice;

/**
 * 玩家角色信息：{"type":..,"value":{"level":..,"name":..,"server":..}}
 */
public class CharacterInfo {
    private String type;
    private ValueBean value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public static class ValueBean {
        private int level;
        private String name;
        private String server;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }
    }
}
