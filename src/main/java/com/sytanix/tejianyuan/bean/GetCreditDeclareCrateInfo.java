/*
 * Holds one option as an int Id and Value with a Name and a Code string; when unset, the ints read
 * 0 and the strings null.
 */
package com.sytanix.tejianyuan.bean;

public class GetCreditDeclareCrateInfo {
    private int Id;
    private int Value;
    private String Name;
    private String Code;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getValue() {
        return Value;
    }

    public void setValue(int value) {
        Value = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }
}
